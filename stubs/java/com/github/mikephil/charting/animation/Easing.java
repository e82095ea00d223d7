// Stand-in for MPAndroidChart's Easing (v3.0 API, EasingOption enum).
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInOutQuad }
}
