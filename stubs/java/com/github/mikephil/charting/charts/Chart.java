// Stand-in for MPAndroidChart's Chart base (v3.0 API): a plain View that keeps its data, description
// and value-selected listener. Nothing is drawn, so drawing and animation settings are not kept.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public abstract class Chart<T extends ChartData<?>> extends View {

    private final Description mDescription = new Description();
    private T mData;
    private OnChartValueSelectedListener mListener;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mListener = listener;
    }

    public OnChartValueSelectedListener getOnChartValueSelectedListener() {
        return mListener;
    }

    /**
     * Touch, tap-highlight and drag-friction settings are ignored here too, whereas MPAndroidChart
     * stores each of them on the chart.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void animateY(int durationMillis, Easing.EasingOption option) {
    }
}
