package com.valteria.suveechivehicletracking.models;

/**
 * A vehicle's name and id as the units search returns them.
 */
public class Unit {

    private String mName;
    private String mId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }
}
