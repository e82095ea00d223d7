/*
 * Keeps one shared instance that stores the base address given through setUrlBase and hands out
 * fixed service paths. The paths are constants beginning with a slash, and joining base and path
 * is left to callers.
 */
package com.valteria.suveechivehicletracking.utilities;

/**
 * Holds the server's base address and the service paths that are appended to it.
 */
public class Singleton {

    private static Singleton mInstance;
    private String mUrlBase;

    private Singleton() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static Singleton getInstance() {
        if (mInstance == null) {
            mInstance = new Singleton();
        }
        return mInstance;
    }

    public void setUrlBase(String urlBase) {
        this.mUrlBase = urlBase;
    }

    /**
     * Each path starts with a slash. If a caller appends it to a base that ends in "/", for
     * example "host/" + "/tracking/api/dashboard", the result contains "//".
     */
    public String getUrlDashboard() {
        return "/tracking/api/dashboard";
    }

    public String getUrlComplain() {
        return "/tracking/api/complain";
    }

    public String getUrlConsolidatedData() {
        return "/tracking/api/consolidatedData";
    }

    public String getUrlCreateLocation() {
        return "/tracking/api/createLocation";
    }

    public String getUrlGeofenceData() {
        return "/tracking/api/geofenceData";
    }

    public String getUrlGeofenceList() {
        return "/tracking/api/geofenceList";
    }

    public String getUrlUnits() {
        return "/tracking/api/units";
    }

    public String getUrlFleetList() {
        return "/tracking/api/fleetList";
    }

    /**
     * The replay getter returns the replayData path, whose name differs from the method's.
     */
    public String getUrlReplayDetails() {
        return "/tracking/api/replayData";
    }
}
