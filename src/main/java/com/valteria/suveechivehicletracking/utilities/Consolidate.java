/*
 * Holds one consolidated-report row as four strings that are set and read back unchanged. Distance
 * and working hours are text, so totals across rows need parsing. Fields left unset read back as
 * null.
 */
package com.valteria.suveechivehicletracking.utilities;

/**
 * One day of the consolidated report: unit, distance, working hours and date.
 */
public class Consolidate {

    private String mUnitName;
    private String mDistance;
    private String mWorkingHours;
    /**
     * The report date is stored as text in whatever form the caller gives, and nothing here parses
     * or orders it.
     */
    private String mReportDate;

    public String getUnitName() {
        return mUnitName;
    }

    public void setUnitName(String unitName) {
        this.mUnitName = unitName;
    }

    public String getDistance() {
        return mDistance;
    }

    public void setDistance(String distance) {
        this.mDistance = distance;
    }

    public String getWorkingHours() {
        return mWorkingHours;
    }

    public void setWorkingHours(String workingHours) {
        this.mWorkingHours = workingHours;
    }

    public String getReportDate() {
        return mReportDate;
    }

    public void setReportDate(String reportDate) {
        this.mReportDate = reportDate;
    }
}
