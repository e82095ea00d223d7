/*
 * Bundles four display texts for one info window. Every field is a plain string that is set and
 * read back unchanged, so the caller formats speed, time and status before storing them. Fields
 * left unset read back as null.
 */
package com.valteria.suveechivehicletracking.models;

/**
 * Texts shown in a replay marker's info window.
 */
public class InfoWindowData {

    private String mAddress;
    private String mReporttime;
    private String mSpeed;
    private String mStatus;

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getReporttime() {
        return mReporttime;
    }

    public void setReporttime(String reporttime) {
        this.mReporttime = reporttime;
    }

    public String getSpeed() {
        return mSpeed;
    }

    public void setSpeed(String speed) {
        this.mSpeed = speed;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }
}
