// Stand-in for Google Maps' BitmapDescriptor: records what the icon was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int mResourceId;
    private final Bitmap mBitmap;
    private final float mHue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        mResourceId = resourceId;
        mBitmap = bitmap;
        mHue = hue;
    }

    /** Drawable id given to fromResource, else 0. */
    public int getResourceId() {
        return mResourceId;
    }

    /** Bitmap given to fromBitmap, else null. */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** Hue given to defaultMarker, else NaN. */
    public float getHue() {
        return mHue;
    }
}
