// Stand-in for MPAndroidChart's Description component.
package com.github.mikephil.charting.components;

/**
 * Only the enabled flag is kept here, while MPAndroidChart's Description also holds text, font and
 * position.
 */
public class Description {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
