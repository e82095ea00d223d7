/*
 * Exercises the main dashboard: the status rows and pie chart built from the stub server's fleet
 * counts, the server clock, navigation into the fleet list and back, the exit prompt and the panic
 * menu item. openController signs in, runs MainActivity through setup and returns only once the
 * status rows are filled, so each test starts from a loaded dashboard; open does the same without
 * handing back the controller. fleetRows and back inspect and leave the FLEET_LIST fragment, which
 * status rows, pie slices and the floating button all open in fragment_container. Status order is
 * Moving, Slow/Idle, Ign Off, Overspeed throughout, and row, slice and color indexes follow it.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.valteria.suveechivehicletracking.activities.FleetDetailsActivity;
import com.valteria.suveechivehicletracking.activities.MainActivity;
import com.valteria.suveechivehicletracking.activities.PanicEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DashboardTest extends AppTest {

    /** MainActivity after signing in, once the dashboard's status rows have arrived. */
    static MainActivity open(String user) {
        return openController(user).get();
    }

    static ActivityController<MainActivity> openController(String user) {
        signIn(user);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The rows arrive after the server reply. Waiting here means callers never see an empty
        // layout.
        waitUntil(() -> rows(controller.get()).getChildCount() > 0);
        return controller;
    }

    static ViewGroup rows(MainActivity activity) {
        return activity.findViewById(R.id.activity_dashboard_linear_layout);
    }

    /** The fleet list shown in fragment_container: "unit name/status" of each row. */
    private static List<String> fleetRows(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("FLEET_LIST");
        assertTrue(fragment.isVisible());
        // The fragment must be placed in fragment_container, not in some other container.
        assertTrue(fragment.getView().getParent() == activity.findViewById(R.id.fragment_container));
        ListView list = fragment.getView().findViewById(R.id.fragment_fleet_list_listview);
        // The adapter is set only when the list data has arrived.
        waitUntil(() -> list.getAdapter() != null);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with getView and no convert view instead of being read from the
            // ListView's children, so rows outside the visible area are included too.
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.list_item_fleet_vehicle_number) + "/" + text(row, R.id.list_item_fleet_vehicle_status));
        }
        return out;
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        // Back must remove the fragment outright and bring all four status rows back.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FLEET_LIST"));
        waitUntil(() -> rows(activity).getChildCount() == 4);
    }

    @Test
    public void dashboardShowsStatusCountsChartTotalAndServerClock() throws Exception {
        ActivityController<MainActivity> controller = openController("admin");
        MainActivity activity = controller.get();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows(activity).getChildCount(); i++) {
            View row = rows(activity).getChildAt(i);
            shown.add(text(row, R.id.list_item_dashboard_textview_status) + "=" + text(row, R.id.list_item_dashboard_textview_count) + " "
                    + Integer.toHexString(((ColorDrawable) row.findViewById(R.id.list_item_dashboard_view).getBackground()).getColor()));
        }
        assertEquals(Arrays.asList("Moving=2 ff2e7d32", "Slow/Idle=1 fff9a825", "Ign Off=2 ff757575", "Overspeed=1 ffc62828"), shown);
        PieChart chart = activity.findViewById(R.id.chart1);
        PieData data = chart.getData();
        List<Float> values = new ArrayList<>();
        for (PieEntry e : data.getDataSet().getValues()) {
            values.add(e.getValue());
        }
        // Slice values repeat the row counts in the same status order.
        assertEquals(Arrays.asList(2f, 1f, 2f, 1f), values);
        assertEquals(Arrays.asList(Color.parseColor("#2E7D32"), Color.parseColor("#F9A825"), Color.parseColor("#757575"),
                Color.parseColor("#C62828")), data.getDataSet().getColors());
        // The centre text totals the counts: 2+1+2+1 = 6.
        assertEquals("Total No. of vehicles: 6", chart.getCenterText().toString());

        // refresh reloads the counts instead of adding them again
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // The wait is for a different PieData object, because refresh replaces the chart data
        // rather than editing the old set.
        waitUntil(() -> chart.getData() != data);
        // After the refresh there are still four slices and four rows, not eight, so the counts
        // were reloaded and not appended.
        assertEquals(4, chart.getData().getDataSet().getValues().size());
        assertEquals(4, rows(activity).getChildCount());

        // the server clock, fetched again every second
        TextView timer = activity.findViewById(R.id.timer);
        for (int i = 0; i < 2; i++) {
            // Clearing first means that any text seen after the tick comes from a fresh fetch, not
            // from the previous value.
            timer.setText("");
            // Advancing the main looper by one second runs the next scheduled clock fetch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitUntil(() -> timer.length() > 0);
            // The text is parsed with the pattern the clock displays and must lie within 10
            // seconds of the local time.
            long shownAt = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").parse(timer.getText().toString()).getTime();
            assertTrue(Math.abs(System.currentTimeMillis() - shownAt) < 10000);
        }
        // and no more once the screen is gone
        controller.pause().stop().destroy();
        timer.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A real-time sleep gives any request already in flight time to answer before the final
        // idle would deliver it, so a tick that outlived the screen would show up here.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", timer.getText().toString());
    }

    @Test
    public void statusRowPieSliceAndFabOpenTheFleetListAndBackReturns() {
        MainActivity activity = open("admin");
        // Row 0 is Moving, so only the two moving vehicles are listed.
        rows(activity).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("TN01AB1001/Moving", "TN01AB1002/Moving"), fleetRows(activity));
        back(activity);

        PieChart chart = activity.findViewById(R.id.chart1);
        // Calling the chart's selection listener with entry and highlight index 2 selects the Ign
        // Off slice without a touch event.
        chart.getOnChartValueSelectedListener().onValueSelected(chart.getData().getDataSet().getValues().get(2), new Highlight(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("TN02CD2004/Ign Off", "TN03EF3006/Ign Off"), fleetRows(activity));
        back(activity);

        activity.findViewById(R.id.floating_button_fleet_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The floating button lists all six vehicles, with no status filter.
        assertEquals(6, fleetRows(activity).size());
        ListView list = activity.getSupportFragmentManager().findFragmentByTag("FLEET_LIST").getView()
                .findViewById(R.id.fragment_fleet_list_listview);
        // Position 4 is the fifth vehicle, and its unit number 105 travels as the unitno extra.
        shadowOf(list).performItemClick(4);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(FleetDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("105", details.getStringExtra("unitno"));
    }

    @Test
    public void backCollapsesTheOpenMenuElseAsksBeforeExit() {
        MainActivity activity = open("admin");
        FloatingActionsMenu menu = activity.findViewById(R.id.floating_menu);
        menu.expand();
        // The first back press only collapses the expanded menu and shows no dialog.
        activity.onBackPressed();
        assertFalse(menu.isExpanded());
        assertNull(dialogMessage());
        activity.onBackPressed();
        assertEquals("Are you sure you want to exit?", dialogMessage());
        // button1 is the dialog's positive button. The activity finishes once the main looper has
        // run.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void panicMenuItemOnlyForUsersWithPanic() {
        // Both accounts go through the same steps. The user name is passed as the assertion
        // message, so a failure names the account.
        for (String user : new String[]{"admin", "viewer"}) {
            MainActivity activity = open(user);
            shadowOf(activity).clickMenuItem(R.id.overflow);
            assertEquals(user, user.equals("admin"), shadowOf(activity).getOptionsMenu().findItem(R.id.action_panic).isVisible());
            // The item is clicked for both users: for viewer no activity may start, and for admin
            // PanicEntryActivity must start.
            shadowOf(activity).clickMenuItem(R.id.action_panic);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(user, user.equals("admin") ? PanicEntryActivity.class.getName() : null,
                    next == null ? null : next.getComponent().getClassName());
        }
    }
}
