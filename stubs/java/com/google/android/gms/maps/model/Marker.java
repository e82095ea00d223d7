// Stand-in for Google Maps' Marker: a marker kept on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mIcon;
    private Object mTag;
    private View mInfoWindow;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /** True while the marker is on its map (not removed, map not cleared). */
    public boolean isVisible() {
        return mMap.getMarkers().contains(this);
    }

    public void remove() {
        mMap.getMarkers().remove(this);
    }

    /** Asks the map's adapter for the window's view: getInfoWindow first, then getInfoContents. */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = mMap.getInfoWindowAdapter();
        if (adapter != null) {
            mInfoWindow = adapter.getInfoWindow(this);
            if (mInfoWindow == null) {
                mInfoWindow = adapter.getInfoContents(this);
            }
        }
    }

    /** The view the last showInfoWindow() got from the adapter (null if none). */
    public View getInfoWindowView() {
        return mInfoWindow;
    }
}
