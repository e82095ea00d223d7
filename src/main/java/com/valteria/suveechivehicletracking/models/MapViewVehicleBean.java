/*
 * Stores one live-map vehicle report as text fields filled by setters. Each getter hands back what
 * was set, with no parsing or checks, and fields not set stay null. Position, speed, direction and
 * odometer are strings here. The MyMarkers constructor in this document takes its position as
 * doubles, so moving data from this bean into it needs that conversion.
 */
package com.valteria.suveechivehicletracking.models;

/**
 * One vehicle of the live map as the fleet list service reports it.
 */
public class MapViewVehicleBean {

    private String mUnitno;
    private String mUnitName;
    /**
     * Latitude and longitude are kept as text. Parsing an empty, null or non-numeric value throws,
     * so a caller placing a marker has to deal with such values.
     */
    private String mLatitude;
    private String mLongitude;
    private String mStatus;
    private String mAddress;
    private String mDirection;
    private String mReportTime;
    private String mSpeed;
    private String mOdo;
    /**
     * The status id is stored apart from the status text, and nothing here keeps the two in
     * agreement.
     */
    private String mStatusid;
    /**
     * The last geofence name and the time it was recorded are two independent strings, each null
     * until set.
     */
    private String mLastGeo;
    private String mLastGeoTime;
    private String mDriverName;

    public void setUnitno(String unitno) {
        this.mUnitno = unitno;
    }

    public String getUnitName() {
        return mUnitName;
    }

    public void setUnitName(String unitName) {
        this.mUnitName = unitName;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getDirection() {
        return mDirection;
    }

    public void setDirection(String direction) {
        this.mDirection = direction;
    }

    public String getReportTime() {
        return mReportTime;
    }

    public void setReportTime(String reportTime) {
        this.mReportTime = reportTime;
    }

    public String getSpeed() {
        return mSpeed;
    }

    public void setSpeed(String speed) {
        this.mSpeed = speed;
    }

    public String getOdo() {
        return mOdo;
    }

    public void setOdo(String odo) {
        this.mOdo = odo;
    }

    public String getStatusid() {
        return mStatusid;
    }

    public void setStatusid(String statusid) {
        this.mStatusid = statusid;
    }

    public String getLastGeo() {
        return mLastGeo;
    }

    public void setLastGeo(String lastGeo) {
        this.mLastGeo = lastGeo;
    }

    public String getLastGeoTime() {
        return mLastGeoTime;
    }

    public void setLastGeoTime(String lastGeoTime) {
        this.mLastGeoTime = lastGeoTime;
    }

    public String getDriverName() {
        return mDriverName;
    }

    public void setDriverName(String driverName) {
        this.mDriverName = driverName;
    }
}
