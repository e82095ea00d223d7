/*
 * Carries one fleet-list vehicle as eleven text fields, each with a getter and setter pair and no
 * logic between them. Values are stored as given, with no parsing, trimming or null checks, so
 * fields never set read back as null.
 */
package com.valteria.suveechivehicletracking.models;

/**
 * One vehicle of the fleet list as FleetAdapter shows it.
 */
public class Fleet {

    private String mVehicleNumber;
    private String mStatus;
    private String mAddress;
    /**
     * Odometer, distance, hours and both temperatures are all kept as strings. A caller that
     * compares or sums them must parse them first and deal with text that is not a number.
     */
    private String mOdoMeter;
    private String mLastCheckTime;
    /**
     * Two separate temperature readings, A and B, are stored side by side, and nothing here links
     * or checks them against each other.
     */
    private String mTemperatureA;
    private String mTemperatureB;
    private String mTimeHours;
    private String mDistance;
    private String mIndent;
    private String mReportTime;

    public String getVehicleNumber() {
        return mVehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.mVehicleNumber = vehicleNumber;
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

    public String getOdoMeter() {
        return mOdoMeter;
    }

    public void setOdoMeter(String odoMeter) {
        this.mOdoMeter = odoMeter;
    }

    public String getLastCheckTime() {
        return mLastCheckTime;
    }

    public void setLastCheckTime(String lastCheckTime) {
        this.mLastCheckTime = lastCheckTime;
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

    public String getTimeHours() {
        return mTimeHours;
    }

    public void setTimeHours(String timeHours) {
        this.mTimeHours = timeHours;
    }

    public String getDistance() {
        return mDistance;
    }

    public void setDistance(String distance) {
        this.mDistance = distance;
    }

    public String getIndent() {
        return mIndent;
    }

    public void setIndent(String indent) {
        this.mIndent = indent;
    }

    public String getReportTime() {
        return mReportTime;
    }

    public void setReportTime(String reportTime) {
        this.mReportTime = reportTime;
    }
}
