/*
 * Keeps a location's name, coordinates and description as text, exactly as set. Latitude and
 * longitude are strings, so building a map position from them needs parsing, which throws on text
 * that is not a number.
 */
package com.valteria.suveechivehicletracking.models;

/**
 * A created location: name, position (as text) and description.
 */
public class LocationBean {

    private String mLocationname;
    /**
     * Latitude and longitude are separate strings with no range check, and either one is null if
     * it was never set.
     */
    private String mLatitude;
    private String mLongitude;
    private String mDescription;

    public String getLocationname() {
        return mLocationname;
    }

    public void setLocationname(String locationname) {
        this.mLocationname = locationname;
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

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }
}
