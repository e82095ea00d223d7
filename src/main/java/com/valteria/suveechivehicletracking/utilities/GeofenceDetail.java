/*
 * Records one geofence visit as eleven text fields that are set and read back unchanged, with no
 * parsing or checks. Entry and exit each carry a latitude, longitude, address and time, and the
 * time spent is stored alongside them. Nothing here derives time spent from the two times or
 * checks that exit follows entry, so each value is whatever the caller set.
 */
package com.valteria.suveechivehicletracking.utilities;

/**
 * One visit of a unit to a geofence: entry and exit positions, addresses and times.
 */
public class GeofenceDetail {

    private String mUnitno;
    private String mGeoName;
    /**
     * Coordinates are strings. Making a map position needs each one parsed, which throws on null
     * or non-numeric text.
     */
    private String mEntryLat;
    private String mEntryLon;
    private String mExitLat;
    private String mExitLon;
    private String mEntryAddress;
    private String mExitAddress;
    /**
     * Entry and exit times are kept as text, and no format is enforced on them.
     */
    private String mEntryTime;
    private String mExitTime;
    /**
     * Time spent is stored as given, not computed from the entry and exit times.
     */
    private String mTimeSpent;

    public String getUnitno() {
        return mUnitno;
    }

    public void setUnitno(String unitno) {
        this.mUnitno = unitno;
    }

    public String getGeoName() {
        return mGeoName;
    }

    public void setGeoName(String geoName) {
        this.mGeoName = geoName;
    }

    public String getEntryLat() {
        return mEntryLat;
    }

    public void setEntryLat(String entryLat) {
        this.mEntryLat = entryLat;
    }

    public String getEntryLon() {
        return mEntryLon;
    }

    public void setEntryLon(String entryLon) {
        this.mEntryLon = entryLon;
    }

    public String getExitLat() {
        return mExitLat;
    }

    public void setExitLat(String exitLat) {
        this.mExitLat = exitLat;
    }

    public String getExitLon() {
        return mExitLon;
    }

    public void setExitLon(String exitLon) {
        this.mExitLon = exitLon;
    }

    public String getEntryAddress() {
        return mEntryAddress;
    }

    public void setEntryAddress(String entryAddress) {
        this.mEntryAddress = entryAddress;
    }

    public String getExitAddress() {
        return mExitAddress;
    }

    public void setExitAddress(String exitAddress) {
        this.mExitAddress = exitAddress;
    }

    public String getEntryTime() {
        return mEntryTime;
    }

    public void setEntryTime(String entryTime) {
        this.mEntryTime = entryTime;
    }

    public String getExitTime() {
        return mExitTime;
    }

    public void setExitTime(String exitTime) {
        this.mExitTime = exitTime;
    }

    public String getTimeSpent() {
        return mTimeSpent;
    }

    public void setTimeSpent(String timeSpent) {
        this.mTimeSpent = timeSpent;
    }
}
