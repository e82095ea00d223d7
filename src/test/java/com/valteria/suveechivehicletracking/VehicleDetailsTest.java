/*
 * Checks the vehicle details screen (FleetDetailsActivity): every field for unit 101 and its
 * Track, Replay and driver-call actions. It also checks the messages for a missing or an unknown
 * unit, and for the viewer role, hidden temperatures and "NA" for "null" fields. The last test
 * bypasses the screen and gives hand-made Fleet rows to FleetAdapter to check how movement
 * durations are shown. details opens the screen for one unit and waits for its data before
 * returning.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valteria.suveechivehicletracking.activities.FleetDetailsActivity;
import com.valteria.suveechivehicletracking.activities.ReplayInputActivity;
import com.valteria.suveechivehicletracking.activities.TrackActivity;
import com.valteria.suveechivehicletracking.adapters.FleetAdapter;
import com.valteria.suveechivehicletracking.models.Fleet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Vehicle details (FleetDetailsActivity), and the fleet list rows' duration and "NA" rules. */
public class VehicleDetailsTest extends AppTest {

    private FleetDetailsActivity details(String unitno) {
        FleetDetailsActivity activity = Robolectric.buildActivity(FleetDetailsActivity.class,
                new Intent(context(), FleetDetailsActivity.class).putExtra("unitno", unitno)).setup().get();
        // Fields fill after the server replies, so a non-empty vehicle number marks a loaded
        // screen.
        waitUntil(() -> text(activity, R.id.activity_fleet_details_textview_vehicle_number).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheServersDetailsAndOpensTrackReplayAndCall() {
        signIn("admin");
        FleetDetailsActivity activity = details("101");
        // Fields in screen order: number, status, speed, address, distance, odometer, last
        // geofence, report time, driver name, driver number, then the two temperatures.
        assertEquals("TN01AB1001|Moving|19|Tambaram, Chennai|40.9|45251.4|Tambaram Yard|26-12-15 18:00:00|Ravi Kumar|919840012301|4.0|-18.0",
                String.join("|", text(activity, R.id.activity_fleet_details_textview_vehicle_number),
                        text(activity, R.id.activity_fleet_details_textview_vehicle_status),
                        text(activity, R.id.activity_fleet_details_textview_vehicle_speed),
                        text(activity, R.id.activity_fleet_details_textview_address),
                        text(activity, R.id.activity_fleet_details_textview_distance),
                        text(activity, R.id.activity_fleet_details_textview_odo_meter),
                        text(activity, R.id.activity_fleet_details_textview_last_geofence),
                        text(activity, R.id.activity_fleet_details_textview_reporttime),
                        text(activity, R.id.activity_fleet_details_textview_drivername),
                        text(activity, R.id.activity_fleet_details_textview_drivernumber),
                        text(activity, R.id.activity_fleet_details_textview_tempa),
                        text(activity, R.id.activity_fleet_details_textview_tempb)));
        // The temperature label shows for admin, whereas the viewer test expects it to be gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tempa).getVisibility());

        activity.findViewById(R.id.activity_fleet_details_button_track).performClick();
        Intent track = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("101", track.getStringExtra("unitno"));

        activity.findViewById(R.id.activity_fleet_details_button_replay).performClick();
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplayInputActivity.class.getName(), replay.getComponent().getClassName());
        // Replay gets the vehicle number as unit_name and the unit number as unit_number, as the
        // reports screen sends them.
        assertEquals("TN01AB1001", replay.getStringExtra("unit_name"));
        assertEquals("101", replay.getStringExtra("unit_number"));

        // The permission is granted before the tap; the call URI puts "+" in front of the shown
        // number 919840012301.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.activity_fleet_details_textview_drivernumber).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+919840012301", call.getData().toString());
    }

    @Test
    public void missingOrUnknownUnitGivesAMessageAndBackStillCloses() {
        signIn("admin");
        // With no unitno extra, a toast reports it and a dialog follows, and back must still
        // finish the screen.
        FleetDetailsActivity none = Robolectric.setupActivity(FleetDetailsActivity.class);
        assertEquals("unit no is empty", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> dialogMessage() != null);
        none.onBackPressed();
        assertTrue(none.isFinishing());

        // Unit 999 is unknown, which gives a "No vehicles found" dialog; back is then pressed
        // while it is open.
        FleetDetailsActivity unknown = Robolectric.buildActivity(FleetDetailsActivity.class,
                new Intent(context(), FleetDetailsActivity.class).putExtra("unitno", "999")).setup().get();
        waitUntil(() -> "No vehicles found".equals(dialogMessage()));
        unknown.onBackPressed();
    }

    @Test
    public void movementTimeAndNullFieldsAsNaAndNoTemperaturesForViewer() {
        signIn("viewer");
        FleetDetailsActivity parked = details("104");       // no movement for 32400 s
        // 32400 s is 9 × 3600 s, so the hours read 9 and the zero minutes and seconds are still
        // shown.
        assertEquals("9h 0m 0s", text(parked, R.id.activity_fleet_details_textview_no_movement));
        assertEquals("15.9", text(parked, R.id.activity_fleet_details_textview_distance));
        // The viewer sees neither temperature label nor value, and they take no space (GONE rather
        // than INVISIBLE).
        for (int id : new int[]{R.id.tempa, R.id.tempb, R.id.activity_fleet_details_textview_tempa, R.id.activity_fleet_details_textview_tempb}) {
            assertEquals(View.GONE, parked.findViewById(id).getVisibility());
        }
        FleetDetailsActivity never = details("106");        // never moved: timehours, distance, indent "null"
        // Each of the three "null" strings shows as "NA".
        assertEquals("NA|NA|NA", String.join("|", text(never, R.id.activity_fleet_details_textview_no_movement),
                text(never, R.id.activity_fleet_details_textview_distance),
                text(never, R.id.activity_fleet_details_textview_last_geofence)));
    }

    @Test
    public void fleetRowsShowDurationsAndNa() {
        signIn("admin");
        // For example, 93784 s = 86400 + 7200 + 180 + 4 gives 1d 2h 3m 4s. Leading zero units are
        // dropped, so 7384 gives 2h 3m 4s, 184 gives 3m 4s and 45 gives 45s. 0 shows empty, and
        // the string "null" shows NA in any column.
        String[][] rows = {  // timehours, distance, indent -> movement, distance, geofence shown
                {"93784", "12.5", "Port Gate", "1d 2h 3m 4s", "12.5", "Port Gate"},
                {"7384", "null", "null", "2h 3m 4s", "NA", "NA"},
                {"184", "1.0", "Main Depot", "3m 4s", "1.0", "Main Depot"},
                {"45", "1.0", "Main Depot", "45s", "1.0", "Main Depot"},
                {"0", "1.0", "Main Depot", "", "1.0", "Main Depot"},
                {"null", "null", "null", "NA", "NA", "NA"}};
        List<Fleet> fleets = new ArrayList<>();
        for (String[] r : rows) {
            Fleet fleet = new Fleet();
            fleet.setTimeHours(r[0]);
            fleet.setDistance(r[1]);
            fleet.setIndent(r[2]);
            fleet.setReportTime("26-12-15 18:00:00");
            fleets.add(fleet);
        }
        FleetAdapter adapter = new FleetAdapter(context(), fleets);
        ListView parent = new ListView(context());
        for (int i = 0; i < rows.length; i++) {
            View row = adapter.getView(i, null, parent);
            // Distance is read from the view with id list_item_fleet_vehicle_day.
            assertEquals(rows[i][3] + "|" + rows[i][4] + "|" + rows[i][5], text(row, R.id.list_item_fleet_vehicle_movement)
                    + "|" + text(row, R.id.list_item_fleet_vehicle_day) + "|" + text(row, R.id.list_item_fleet_vehicle_geofence));
        }
    }
}
