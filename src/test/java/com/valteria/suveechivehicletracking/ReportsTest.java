/*
 * Runs the report picker (SelectReportActivity) and checks its vehicle spinner, its default start
 * and end times and its five report rows. It then clicks every row and records which screen each
 * one starts and with which extras. open waits for the spinner, texts reads row captions from any
 * adapter, and openEachReport turns each click into a string that can be compared. The second test
 * changes the stored user name so the spinner is empty: only the reports that need no vehicle
 * start, and the others toast a request for one.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.activities.MainActivity;
import com.valteria.suveechivehicletracking.activities.SelectReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class ReportsTest extends AppTest {

    /**
     * Waits for the spinner's adapter because it may be set after setup returns, and the tests
     * read the spinner list straight away.
     */
    private static SelectReportActivity open(Intent intent) {
        SelectReportActivity activity = Robolectric.buildActivity(SelectReportActivity.class, intent).setup().get();
        Spinner spinner = activity.findViewById(R.id.activity_select_report_spinner_vehicle);
        waitUntil(() -> spinner.getAdapter() != null);
        return activity;
    }

    /**
     * Inflates each row afresh, with no recycled view and no parent, and reads the TextView with
     * the given id, so the list matches what the user sees in adapter order; the spinner uses
     * android.R.id.text1.
     */
    private static List<String> texts(Adapter adapter, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, null).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Clicks each report row; returns the screen each opens with its extras. */
    private static List<String> openEachReport(SelectReportActivity activity) {
        ListView list = activity.findViewById(R.id.activity_select_report_listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // only once, and a click that starts nothing gives null, which is recorded as "none".
            shadowOf(list).performItemClick(i);
            Intent next = shadowOf(activity).getNextStartedActivity();
            StringBuilder s = new StringBuilder(next == null ? "none" : next.getComponent().getShortClassName());
            if (next != null && next.getExtras() != null) {
                // Keys are sorted so the string does not depend on Bundle order; for example
                // Consolidated gives ".activities.ConsolidateActivity end_date=16-12-2026
                // start_date=15-12-2026 unit_no=105".
                for (String key : new TreeSet<>(next.getExtras().keySet())) {
                    s.append(' ').append(key).append('=').append(next.getStringExtra(key));
                }
            }
            out.add(s.toString());
        }
        return out;
    }

    @Test
    public void reportsMenuOpensEachReportForTheChosenVehicleAndPeriod() {
        MainActivity main = DashboardTest.open("admin");
        // The menu item starts SelectReportActivity, and that intent is then built into a live
        // activity through open.
        shadowOf(main).clickMenuItem(R.id.action_reports);
        SelectReportActivity activity = open(shadowOf(main).getNextStartedActivity());
        Spinner spinner = activity.findViewById(R.id.activity_select_report_spinner_vehicle);
        assertEquals(Arrays.asList("TN01AB1001", "TN01AB1002", "TN02CD2003", "TN02CD2004", "TN03EF3005", "TN03EF3006"),
                texts(spinner.getAdapter(), android.R.id.text1));
        EditText start = activity.findViewById(R.id.activity_select_report_edittext_start);
        EditText end = activity.findViewById(R.id.activity_select_report_edittext_end);
        // Start defaults to midnight today; end is today with a time that moves with the clock, so
        // only its pattern is checked.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(today + " 00:00:00", start.getText().toString());
        assertTrue(end.getText().toString().matches(today + " \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(Arrays.asList("Replay", "Geofence Report", "Consolidated Report", "Created Locations", "Coil Entry"),
                texts(((ListView) activity.findViewById(R.id.activity_select_report_listview)).getAdapter(), R.id.list_item_dialog_textview));

        // Position 4 is TN03EF3005 in the list above, and its extras carry unit number 105, so
        // reports send the unit's number and Replay also sends its name. Geofence splits each
        // date-time at the space into a date and a time, while Consolidated keeps only the dates.
        spinner.setSelection(4);
        start.setText("15-12-2026 08:00:00");
        end.setText("16-12-2026 18:30:00");
        assertEquals(Arrays.asList(
                ".activities.ReplayInputActivity unit_name=TN03EF3005 unit_number=105",
                ".activities.GeofenceListActivity end_date=16-12-2026 end_time=18:30:00 start_date=15-12-2026 start_time=08:00:00 unit_no=105",
                ".activities.ConsolidateActivity end_date=16-12-2026 start_date=15-12-2026 unit_no=105",
                ".activities.ShowCreatedLocation",
                ".activities.CoilEntryActivity"), openEachReport(activity));
    }

    @Test
    public void withoutAVehicleOnlyTheReportsNotNeedingOneOpen() {
        signIn("admin");
        // Overwrites the stored user name after sign-in; the spinner then lists no vehicles, as
        // asserted next.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("user_name", "nobody").commit();
        SelectReportActivity activity = open(new Intent(context(), SelectReportActivity.class));
        assertEquals(0, ((Spinner) activity.findViewById(R.id.activity_select_report_spinner_vehicle)).getAdapter().getCount());
        // Geofence and Consolidated start nothing without a vehicle; the toast checked below is
        // only the latest of their toasts.
        assertEquals(Arrays.asList(".activities.ReplayInputActivity", "none", "none", ".activities.ShowCreatedLocation",
                ".activities.CoilEntryActivity"), openEachReport(activity));
        assertEquals("Please select your vehicle number.", ShadowToast.getTextOfLatestToast());
    }
}
