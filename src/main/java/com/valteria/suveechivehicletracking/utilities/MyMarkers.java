/*
 * Holds a map marker's data, all fixed at construction. The constructor takes every value at once
 * and only getters follow, so an instance does not change after it is built. Position is kept as
 * double, unlike the text fields around it, so callers convert coordinates before constructing
 * one.
 */
package com.valteria.suveechivehicletracking.utilities;

/**
 * What a vehicle marker on a map shows: its title, status, address, position, heading and the
 * latest report.
 */
public class MyMarkers {

    private String mTitle;
    private String mStatus;
    private String mAddress;
    /**
     * Latitude and longitude are primitives and cannot hold null, so a missing position has to be
     * resolved to a number before the constructor is called.
     */
    private double mLatitude;
    private double mLongitude;
    private String mDirection;
    private String mReportTime;
    private String mSpeed;
    private String mOdo;
    private String mStatusid;
    private String mLastGeo;
    private String mLastGeoTime;
    private String mDriverNamNum;

    /**
     * Arguments are assigned in the order listed. Since most are strings, swapping two in a call
     * still compiles but stores each value in the other's field, for example the speed in the
     * odometer.
     */
    public MyMarkers(String title, String status, String address, double latitude, double longitude,
                     String direction, String reportTime, String speed, String odo, String statusid,
                     String lastGeo, String lastGeoTime, String driverNamNum) {
        this.mTitle = title;
        this.mStatus = status;
        this.mAddress = address;
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mDirection = direction;
        this.mReportTime = reportTime;
        this.mSpeed = speed;
        this.mOdo = odo;
        this.mStatusid = statusid;
        this.mLastGeo = lastGeo;
        this.mLastGeoTime = lastGeoTime;
        this.mDriverNamNum = driverNamNum;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getAddress() {
        return mAddress;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getDirection() {
        return mDirection;
    }

    public String getReportTime() {
        return mReportTime;
    }

    public String getSpeed() {
        return mSpeed;
    }

    public String getOdo() {
        return mOdo;
    }

    public String getLastGeo() {
        return mLastGeo;
    }

    public String getLastGeoTime() {
        return mLastGeoTime;
    }

    public String getDriverNamNum() {
        return mDriverNamNum;
    }
}
