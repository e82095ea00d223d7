/*
 * Holds one chart point as three strings: two temperature readings and a date. Nothing is parsed
 * here, so whoever plots the point must turn the texts into numbers and times, and values left
 * unset stay null.
 */
package com.valteria.suveechivehicletracking.models;

/**
 * One point of the temperature chart: both temperatures and its report time.
 */
public class LineBean {

    private String mTempAString;
    private String mTempBString;
    private String mDateString;

    public String getTempAString() {
        return mTempAString;
    }

    public void setTempAString(String tempAString) {
        this.mTempAString = tempAString;
    }

    public String getTempBString() {
        return mTempBString;
    }

    public void setTempBString(String tempBString) {
        this.mTempBString = tempBString;
    }

    public String getDateString() {
        return mDateString;
    }

    public void setDateString(String dateString) {
        this.mDateString = dateString;
    }
}
