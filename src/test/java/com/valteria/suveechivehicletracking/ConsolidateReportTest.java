/*
 * Opens the consolidated per-day report for unit 101 with the same intent extras the report
 * selector sends, then checks its list and its empty view. The report helper signs in and builds
 * the activity with unit_no, start_date and end_date in dd-MM-yyyy form. One test covers a range
 * that has readings, the other a range that has none.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valteria.suveechivehicletracking.activities.ConsolidateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConsolidateReportTest extends AppTest {

    /** The consolidated report of unit 101, as SelectReportActivity opens it. */
    private ConsolidateActivity report(String start, String end) {
        signIn("admin");
        Intent intent = new Intent(context(), ConsolidateActivity.class).putExtra("unit_no", "101")
                .putExtra("start_date", start).putExtra("end_date", end);
        return Robolectric.buildActivity(ConsolidateActivity.class, intent).setup().get();
    }

    @Test
    public void rowPerDayWithDistanceAndWorkingHours() {
        ConsolidateActivity activity = report("14-12-2026", "16-12-2026");
        ListView rows = activity.findViewById(R.id.activity_consolidate_report_listview);
        // Rows are filled only after the reply arrives, so the test waits for a child before
        // counting.
        waitUntil(() -> rows.getChildCount() > 0);
        assertEquals(1, rows.getAdapter().getCount());   // points only on 15-12-2026
        View day = rows.getChildAt(0);
        // The row's four texts are joined with spaces: unit name, date, distance and working
        // hours, here 40.88 and two hours for the single day that has points.
        assertEquals("TN01AB1001 15-12-2026 40.88 02:00:00", String.join(" ",
                text(day, R.id.list_item_consolidate_unit_name), text(day, R.id.list_item_consolidate_date),
                text(day, R.id.list_item_consolidate_distance), text(day, R.id.list_item_consolidate_working_hours)));
        // When rows exist, the empty view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_consolidate_report_textview_empty).getVisibility());
    }

    @Test
    public void periodWithoutPointsShowsTheEmptyView() {
        ConsolidateActivity activity = report("01-01-2026", "02-01-2026");
        View empty = activity.findViewById(R.id.activity_consolidate_report_textview_empty);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        // With no points, the list is never given an adapter and only the empty text view signals
        // the result. That is why the wait is on its visibility.
        assertNull(((ListView) activity.findViewById(R.id.activity_consolidate_report_listview)).getAdapter());
    }
}
