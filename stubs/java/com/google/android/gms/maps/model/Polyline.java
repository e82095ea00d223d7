// Stand-in for Google Maps' Polyline: a line kept on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap mMap;
    private final List<LatLng> mPoints;
    private final float mWidth;
    private final int mColor;

    public Polyline(GoogleMap map, PolylineOptions options) {
        mMap = map;
        mPoints = new ArrayList<>(options.getPoints());
        mWidth = options.getWidth();
        mColor = options.getColor();
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public float getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }

    public void remove() {
        mMap.getPolylines().remove(this);
    }
}
