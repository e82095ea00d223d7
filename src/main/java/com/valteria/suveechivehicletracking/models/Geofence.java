/*
 * Pairs a geofence id with its name as text; setters store values unchanged, so both getters
 * return null until set.
 */
package com.valteria.suveechivehicletracking.models;

/**
 * A geofence's id and name.
 */
public class Geofence {

    private String mId;
    private String mName;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
