/*
 * Checks the temperature graph reached through the replay input screen's graph button, using
 * ReplayTest's helpers and period constants. The button opens LineChartActivity with unitno,
 * start_date and end_date, and the chart receives two data sets once the readings arrive. A second
 * activity, built directly, covers a period with no readings.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.valteria.suveechivehicletracking.activities.LineChartActivity;
import com.valteria.suveechivehicletracking.activities.ReplayInputActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The temperature graph from the replay input screen's graph button. */
public class LineChartTest extends AppTest {

    @Test
    public void graphButtonShowsBothTemperaturesOfThePeriodAndASelectedPointsTime() {
        signIn("admin");
        ReplayInputActivity input = ReplayTest.input("TN01AB1001", "101", ReplayTest.START, ReplayTest.END);
        View graph = input.findViewById(R.id.activity_graph_button_map);
        // The graph button must be visible before it is clicked.
        assertEquals(View.VISIBLE, graph.getVisibility());
        graph.performClick();
        LineChart chart = ReplayTest.next(input, LineChartActivity.class, "unitno", "101",
                "start_date", ReplayTest.START, "end_date", ReplayTest.END).findViewById(R.id.lineChart);
        // Chart data is set only after the reply, so the test waits for it.
        waitUntil(() -> chart.getData() != null);
        List<LineDataSet> sets = chart.getData().getDataSets();
        assertEquals(List.of("Temperature A", "Temperature B"), List.of(sets.get(0).getLabel(), sets.get(1).getLabel()));
        // The data sets come in label order, A then B, with one value per reading in reading
        // order: five readings.
        assertEquals(List.of(4.0f, 4.6f, 5.1f, 5.4f, 5.5f), ys(sets.get(0)));
        assertEquals(List.of(-18.0f, -17.6f, -17.3f, -17.1f, -17.0f), ys(sets.get(1)));
        // Selecting the fourth entry (index 3) of set B shows a toast with that reading's time.
        chart.getOnChartValueSelectedListener().onValueSelected(sets.get(1).getValues().get(3), new Highlight(3));
        assertEquals("26-12-15 08:45:00", ShadowToast.getTextOfLatestToast());

        // A one-hour period on 16-12-2026, for which the stub holds no readings.
        Robolectric.buildActivity(LineChartActivity.class, new Intent(context(), LineChartActivity.class)
                .putExtra("unitno", "101").putExtra("start_date", "16-12-2026 08:00:00")
                .putExtra("end_date", "16-12-2026 09:00:00")).setup();
        // This toast also arrives after the reply, so the wait polls the latest toast text.
        waitUntil(() -> "No Data for this input".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Entry order is kept, so the lists compare position by position.
     */
    private static List<Float> ys(LineDataSet set) {
        List<Float> out = new ArrayList<>();
        for (Entry entry : set.getValues()) {
            out.add(entry.getY());
        }
        return out;
    }
}
