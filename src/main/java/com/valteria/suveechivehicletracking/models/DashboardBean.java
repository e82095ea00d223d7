/*
 * Holds one dashboard status row as plain text fields that callers fill through setters and read
 * back through getters. Nothing is parsed or checked, so a count or colour stays exactly as the
 * caller passed it, and fields never set read back as null.
 */
package com.valteria.suveechivehicletracking.models;

/**
 * One dashboard row: a vehicle status with its count and colour.
 */
public class DashboardBean {

    private String mStatusId;
    private String mStatus;
    /**
     * The count is text, not a number, so any sum or sort over rows needs the caller to parse it
     * first.
     */
    private String mCount;
    private String mColor;

    public void setStatusId(String statusId) {
        this.mStatusId = statusId;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getCount() {
        return mCount;
    }

    public void setCount(String count) {
        this.mCount = count;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        this.mColor = color;
    }
}
