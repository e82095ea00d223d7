// Stand-in for MPAndroidChart's ViewPortHandler (used only as a parameter type here).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
