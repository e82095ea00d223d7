// Stand-in for MPAndroidChart's Highlight (x = entry index for a pie slice, x value for a line).
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float mX;

    public Highlight(float x) {
        mX = x;
    }

    public float getX() {
        return mX;
    }
}
