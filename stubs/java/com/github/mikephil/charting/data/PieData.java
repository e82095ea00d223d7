// Stand-in for MPAndroidChart's PieData (one data set).
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {

    public PieData(PieDataSet dataSet) {
        addDataSet(dataSet);
    }

    public PieDataSet getDataSet() {
        return getDataSets().get(0);
    }
}
