/*
 * Describes one recorded point of a vehicle's replay through ten text fields with plain getters
 * and setters; values pass through unchanged and unset ones stay null. Position, speed, distance,
 * fuel and temperatures are all strings. Drawing a path or a chart from a list of these points
 * therefore needs each value parsed first.
 */
package com.valteria.suveechivehicletracking.models;

/**
 * One point of a vehicle's replay.
 */
public class Replay {

    private String mReportTime;
    private String mSpeed;
    private String mDistance;
    private String mFuel;
    private String mStatus;
    private String mLocation;
    /**
     * Parsing a null or non-numeric latitude or longitude throws, so a caller placing replay
     * points on a map has to deal with such values.
     */
    private String mLatitude;
    private String mLongitude;
    /**
     * Two temperature channels, A and B, are stored independently, as in Fleet and LineBean.
     */
    private String mTemperatureA;
    private String mTemperatureB;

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

    public String getDistance() {
        return mDistance;
    }

    public void setDistance(String distance) {
        this.mDistance = distance;
    }

    public String getFuel() {
        return mFuel;
    }

    public void setFuel(String fuel) {
        this.mFuel = fuel;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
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

    public String getTemperatureA() {
        return mTemperatureA;
    }

    public void setTemperatureA(String temperatureA) {
        this.mTemperatureA = temperatureA;
    }

    public String getTemperatureB() {
        return mTemperatureB;
    }

    public void setTemperatureB(String temperatureB) {
        this.mTemperatureB = temperatureB;
    }
}
