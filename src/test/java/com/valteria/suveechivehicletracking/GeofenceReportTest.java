/*
 * Walks the geofence report from list to visits to map for unit 101 on 15-12-2026, using the same
 * extras the report selector sends. It also checks that reopening the screens starts no extra
 * Volley request threads. geofenceList signs in, opens GeofenceListActivity and returns once its
 * three rows are drawn; tick clicks one row's checkbox. The ticked ids travel as geo_id to
 * GeofenceDetailActivity, whose exit button opens GeoMapActivity with that visit's time.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valteria.suveechivehicletracking.activities.GeoMapActivity;
import com.valteria.suveechivehicletracking.activities.GeofenceDetailActivity;
import com.valteria.suveechivehicletracking.activities.GeofenceListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class GeofenceReportTest extends AppTest {

    /** The geofence list for unit 101 over the track day, as SelectReportActivity opens it. */
    private GeofenceListActivity geofenceList() {
        signIn("admin");
        Intent intent = new Intent(context(), GeofenceListActivity.class).putExtra("unit_no", "101")
                .putExtra("start_date", "15-12-2026").putExtra("end_date", "15-12-2026")
                .putExtra("start_time", "00:00:00").putExtra("end_time", "23:59:59");
        GeofenceListActivity list = Robolectric.buildActivity(GeofenceListActivity.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.activity_geofence_listview);
        // The test waits for all three rows so that tick can reach any index.
        waitUntil(() -> rows.getChildCount() == 3);
        return list;
    }

    private static void tick(GeofenceListActivity list, int row) {
        ((ListView) list.findViewById(R.id.activity_geofence_listview)).getChildAt(row)
                .findViewById(R.id.list_item_geofence_checkbox).performClick();
    }

    @Test
    public void tickedGeofenceListsItsVisitsAndAnExitOpensOnTheMap() {
        GeofenceListActivity list = geofenceList();
        ListView rows = list.findViewById(R.id.activity_geofence_listview);
        assertEquals("Port Gate", text(rows.getChildAt(1), R.id.list_item_geofence_textview_name));
        View submit = list.findViewById(R.id.activity_geofence_button_submit);
        submit.performClick();
        // Submitting with nothing ticked shows a toast and starts no screen.
        assertEquals("Please select atleast one geofence...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        tick(list, 0);
        submit.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(GeofenceDetailActivity.class.getName(), next.getComponent().getClassName());
        // Ticking row 0 sends geo_id "1". The unit, date and time extras pass through unchanged.
        assertEquals("101 15-12-2026 15-12-2026 00:00:00 23:59:59 1", String.join(" ", next.getStringExtra("unit_no"),
                next.getStringExtra("start_date"), next.getStringExtra("end_date"), next.getStringExtra("start_time"),
                next.getStringExtra("end_time"), next.getStringExtra("geo_id")));

        GeofenceDetailActivity detail = Robolectric.buildActivity(GeofenceDetailActivity.class, next).setup().get();
        ListView visits = detail.findViewById(R.id.activity_geofence_detail_listview);
        waitUntil(() -> visits.getChildCount() > 0);
        assertEquals(2, visits.getAdapter().getCount());   // Main Depot 08:00-08:30 and 10:30-17:00
        View first = visits.getChildAt(0);
        // The time spent is exit minus entry: 08:30:00 - 08:00:00 = 00:30:00.
        assertEquals("TN01AB1001 Main Depot 15-12-2026 08:00:00 15-12-2026 08:30:00 00:30:00", String.join(" ",
                text(first, R.id.list_item_geofence_detail_vehicle_number), text(first, R.id.list_item_geofence_detail_geo_name),
                text(first, R.id.list_item_geofence_detail_entry_time), text(first, R.id.list_item_geofence_detail_exit_time),
                text(first, R.id.list_item_geofence_detail_time_spent)));

        first.findViewById(R.id.list_item_geofence_detail_button_exit).performClick();
        Intent exit = shadowOf(detail).getNextStartedActivity();
        assertEquals(GeoMapActivity.class.getName(), exit.getComponent().getClassName());
        // The exit button passes that visit's exit time, 08:30:00, not its entry time.
        assertEquals("15-12-2026 08:30:00", exit.getStringExtra("time"));

        GeoMapActivity geo = Robolectric.buildActivity(GeoMapActivity.class, exit).setup().get();
        GoogleMap map = map(geo, R.id.geo_map);
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        assertEquals(new LatLng(13.0694, 80.1948), marker.getPosition());
        marker.showInfoWindow();
        View window = marker.getInfoWindowView();
        // In this info window, the address view holds the date and time and the report-time view
        // holds the address, so the joined order gives number, geofence name, date and address.
        assertEquals("No.: TN01AB1001|Geofence Name: Main Depot|Date & Time: 15-12-2026 08:30:00|Address: Koyambedu, Chennai",
                String.join("|", text(window, R.id.textview_vehicle_no), text(window, R.id.textview_status),
                        text(window, R.id.textview_address), text(window, R.id.textview_report_time)));
    }

    /** Unticking removes that geofence's id, not the entry at the row's index; a reused row shows its own tick. */
    @Test
    public void untickingRemovesThatGeofencesId() {
        GeofenceListActivity list = geofenceList();
        // Rows 1 and 2 are ticked, then row 1 is unticked, leaving only row 2's id "3". Removing
        // by row index 1 from the ticked-id list would instead drop "3" and leave "2".
        tick(list, 1);
        tick(list, 2);
        tick(list, 1);
        ListView rows = list.findViewById(R.id.activity_geofence_listview);
        // Row 2's view, still ticked, is passed as the convert view for row 0, which is unticked.
        // The checkbox must follow row 0.
        View reused = rows.getAdapter().getView(0, rows.getChildAt(2), rows);
        assertFalse(((CheckBox) reused.findViewById(R.id.list_item_geofence_checkbox)).isChecked());
        list.findViewById(R.id.activity_geofence_button_submit).performClick();
        assertEquals("3", shadowOf(list).getNextStartedActivity().getStringExtra("geo_id"));
    }

    /** The screens use the app's one request queue and start no request threads of their own. */
    @Test
    public void openingTheScreensAgainStartsNoRequestThreads() {
        Intent detail = new Intent(context(), GeofenceDetailActivity.class).putExtra("unit_no", "101")
                .putExtra("start_date", "15-12-2026").putExtra("end_date", "15-12-2026")
                .putExtra("start_time", "00:00:00").putExtra("end_time", "23:59:59").putExtra("geo_id", "1");
        geofenceList();
        Robolectric.buildActivity(GeofenceDetailActivity.class, detail).setup();
        // The baseline is taken after the first opening, when the shared queue's threads are
        // already running. A second opening must add none.
        long threads = networkDispatchers();
        geofenceList();
        Robolectric.buildActivity(GeofenceDetailActivity.class, detail).setup();
        assertEquals(threads, networkDispatchers());
    }

    private static long networkDispatchers() {
        // Thread.getAllStackTraces covers live threads only, so this counts running Volley
        // NetworkDispatcher threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
