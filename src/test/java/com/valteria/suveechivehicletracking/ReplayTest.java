/*
 * Tests trip replay. ReplayInputActivity takes a unit and a time range, ReplayDetailsActivity
 * lists the reported points, ReplaySingleActivity maps one point, and ReplayMapActivity draws the
 * whole path and can show, hide and create stored locations. Static helpers open the input screen
 * and type its dates, read texts and marker positions, and follow each started intent after
 * checking its class and extras. pick drives the unit auto-complete through its private popup.
 * Other tests cover the input's refusals and a user whose screens hide temperatures.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valteria.suveechivehicletracking.activities.ReplayDetailsActivity;
import com.valteria.suveechivehicletracking.activities.ReplayInputActivity;
import com.valteria.suveechivehicletracking.activities.ReplayMapActivity;
import com.valteria.suveechivehicletracking.activities.ReplaySingleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.TrackerServer;

/** Replay input → replay rows → one point, and the replay map with created locations. */
public class ReplayTest extends AppTest {

    /**
     * The two times are one hour apart, in the dd-MM-yyyy HH:mm:ss form the input demands.
     */
    static final String START = "15-12-2026 08:00:00", END = "15-12-2026 09:00:00";

    /** The replay input screen as FleetDetailsActivity opens it (unit given) or as the dashboard does (none). */
    static ReplayInputActivity input(String unitName, String unitNumber, String start, String end) {
        Intent intent = new Intent(context(), ReplayInputActivity.class);
        if (unitName != null) {
            intent.putExtra("unit_name", unitName).putExtra("unit_number", unitNumber);
        }
        ReplayInputActivity activity = Robolectric.buildActivity(ReplayInputActivity.class, intent).setup().get();
        // The dates are typed after setup, so they replace whatever the screen put in its fields
        // while starting.
        dates(activity, start, end);
        return activity;
    }

    static void dates(Activity input, String start, String end) {
        ((EditText) input.findViewById(R.id.activity_replay_input_edittext_start)).setText(start);
        ((EditText) input.findViewById(R.id.activity_replay_input_edittext_end)).setText(end);
    }

    /** Waits for the activity the screen starts, checks its class and extras, and opens it. */
    static <T extends Activity> T next(Activity from, Class<T> type, String... extras) {
        // Starting the next screen waits on a server answer. peek leaves the intent for get to
        // take.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The extras come as key and value pairs; "unitno","101" asserts getStringExtra("unitno")
        // is "101", and an odd count throws at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
        }
        // The next screen is built from the very intent that was checked.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static List<String> texts(View view, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(((TextView) view.findViewById(id)).getText().toString());
        }
        return out;
    }

    static Set<LatLng> positions(GoogleMap map) {
        // A set merges equal positions, so five replay markers give three positions.
        Set<LatLng> out = new HashSet<>();
        for (Marker marker : map.getMarkers()) {
            out.add(marker.getPosition());
        }
        return out;
    }

    /** Types in the unit field, waits for these suggestions and taps one (the framework keeps the drop-down private). */
    static void pick(AutoCompleteTextView unit, String typed, List<String> suggestions, int position) {
        unit.setText(typed);
        // The suggestions must equal the list exactly and in order, so stale results for earlier
        // text do not pass.
        waitUntil(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < unit.getAdapter().getCount(); i++) {
                shown.add(unit.getAdapter().getItem(i).toString());
            }
            return shown.equals(suggestions);
        });
        unit.showDropDown();
        // Idling for 100 ms lets the drop-down's posted work run before the item click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((ListPopupWindow) ReflectionHelpers.getField(unit, "mPopup")).performItemClick(position);
    }

    @Test
    public void unitPickedFromSuggestionsGivesReplayRowsAndPointWithInfoWindow() {
        signIn("admin");
        ReplayInputActivity input = input(null, null, START, END);
        AutoCompleteTextView unit = input.findViewById(R.id.activity_replay_input_auto_complete_textview_unit);
        // Typing "TN01" gives two suggestions. Position 0 picks TN01AB1001, whose unit number 101
        // the next intent must carry.
        pick(unit, "TN01", List.of("TN01AB1001", "TN01AB1002"), 0);
        assertEquals("TN01AB1001", unit.getText().toString());

        input.findViewById(R.id.activity_replay_input_button_get).performClick();
        ReplayDetailsActivity details = next(input, ReplayDetailsActivity.class,
                "unitno", "101", "start_date", START, "end_date", END);
        ListView list = details.findViewById(R.id.activity_replay_details_listview);
        // The hour holds five points. Row 3 is built through the adapter, with no need to scroll.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        // Both temperature values show for admin; the viewer test checks that these columns are
        // hidden.
        assertEquals(List.of("15-12-26 08:45:00", "22", "Moving", "5.5 km from Chennai Port", "5.4", "-17.1"),
                texts(row, R.id.list_item_replay_textview_report_time, R.id.list_item_replay_textview_speed,
                        R.id.list_item_replay_textview_status, R.id.list_item_fleet_vehicle_address,
                        R.id.list_item_fleet_vehicle_temperaturea, R.id.list_item_fleet_vehicle_temperatureb));

        shadowOf(list).performItemClick(3);
        // lat is the latitude with six decimals, so 13.0822 is passed as "13.082200".
        ReplaySingleActivity single = next(details, ReplaySingleActivity.class, "unitno", "101", "lat", "13.082200");
        List<Marker> markers = map(single, R.id.activity_replay_map).getMarkers();
        assertEquals(1, markers.size());
        assertEquals(new LatLng(13.0822, 80.2434), markers.get(0).getPosition());
        // On this screen the vehicle-number view holds the report time.
        assertEquals(List.of("Report Time: 26-12-15 08:45:00", "Address: 5.5 km from Chennai Port",
                        "Speed: 22", "Status: Moving"),
                texts(markers.get(0).getInfoWindowView(), R.id.textview_vehicle_no, R.id.textview_address,
                        R.id.textview_speed, R.id.textview_status));

        details.findViewById(R.id.activity_replay_button_map).performClick();
        // The map button passes the same unit and range on to ReplayMapActivity.
        next(details, ReplayMapActivity.class, "unitno", "101", "start_date", START, "end_date", END);
    }

    @Test
    public void replayMapShowsPathTogglesCreatedLocationsAndStoresALongPressedOne() {
        signIn("admin");
        ReplayMapActivity activity;
        synchronized (TrackerServer.class) {  // map type chosen before the answer has come
            activity = Robolectric.buildActivity(ReplayMapActivity.class,
                    new Intent(context(), ReplayMapActivity.class).putExtra("unitno", "101")
                            .putExtra("start_date", START).putExtra("end_date", END)).setup().get();
            activity.findViewById(R.id.floating_button_map_sat).performClick();
        }
        GoogleMap map = map(activity, R.id.activity_replay_map);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // The path answer gives five markers at the three positions below.
        waitUntil(() -> map.getMarkers().size() == 5);
        Set<LatLng> path = positions(map);
        assertEquals(Set.of(new LatLng(13.0694, 80.1948), new LatLng(13.0822, 80.2434), new LatLng(13.095, 80.292)),
                path);
        // Index 4 is the last point, at Chennai Port.
        Marker last = map.getMarkers().get(4);
        last.showInfoWindow();
        assertEquals(List.of("Address: Chennai Port", "Speed: 22km/h"),
                texts(last.getInfoWindowView(), R.id.textview_vehicle_no, R.id.textview_speed));

        LatLng fuelStation = new LatLng(13.05, 80.21);
        // The location menu adds the created locations, the fuel station among them. Unpin removes
        // them again and leaves exactly the path.
        shadowOf(activity).clickMenuItem(R.id.action_location);
        waitUntil(() -> positions(map).contains(fuelStation));
        shadowOf(activity).clickMenuItem(R.id.action_unpin);
        waitUntil(() -> !positions(map).contains(fuelStation));
        assertEquals(path, positions(map));

        // A long press on the map view adds a "Custom location" marker at index 0 and opens the
        // add-location dialog. The coordinates stored below equal the last path point.
        activity.getSupportFragmentManager().findFragmentById(R.id.activity_replay_map).getView().performLongClick();
        assertEquals("Custom location", map.getMarkers().get(0).getTitle());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View submit = dialog.findViewById(R.id.activity_add_location_button_submit);
        // Submitting with the fields empty is refused by toast.
        submit.performClick();
        assertEquals("'Location Name' and 'Description' are mandatory fields...", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.activity_add_location_edittext_name)).setText("Replay Stop");
        // With only the name filled, submitting succeeds, and the description is stored as "NA".
        submit.performClick();
        waitUntil(() -> "Location created successfully.".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> stored = TrackerServer.locations.get(TrackerServer.locations.size() - 1);
        assertEquals(List.of("Replay Stop", "NA", "13.095000", "80.292000", "50", "60", "admin"),
                List.of(stored.get("locationname"), stored.get("description"), stored.get("latitude"),
                        stored.get("longitude"), stored.get("radius"), stored.get("refradius"), stored.get("createdby")));
        // After saving, the screen starts itself again for the same unit and start, then finishes.
        next(activity, ReplayMapActivity.class, "unitno", "101", "start_date", START);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getRefusesMissingUnitStartAfterEndAndOverTwentyFourHours() {
        signIn("admin");
        ReplayInputActivity input = input(null, null, START, END);
        AutoCompleteTextView unit = input.findViewById(R.id.activity_replay_input_auto_complete_textview_unit);
        View get = input.findViewById(R.id.activity_replay_input_button_get);
        // The first refusal comes with nothing entered.
        get.performClick();
        assertEquals("Please enter all the details.", ShadowToast.getTextOfLatestToast());
        // Text typed without choosing a suggestion is refused, and the field is cleared.
        unit.setText("TN01AB1001");
        get.performClick();
        assertEquals("Please select a unit number...", ShadowToast.getTextOfLatestToast());
        assertEquals("", unit.getText().toString());
        // The "No records found" placeholder can be chosen into the field, but Get refuses it with
        // its own message.
        pick(unit, "zz", List.of("No records found"), 0);
        assertEquals("No records found", unit.getText().toString());
        get.performClick();
        assertEquals("Please select your vehicle number.", ShadowToast.getTextOfLatestToast());

        // Here the unit is given by the intent, and a start of 10:00 falls after the 09:00 end.
        ReplayInputActivity given = input("TN01AB1001", "101", "15-12-2026 10:00:00", END);
        given.findViewById(R.id.activity_replay_input_button_get).performClick();
        assertEquals("Start Date & Time should be before End Date & Time...", dialogMessage());
        // 00:00 on the 15th to 01:00 on the 16th spans 25 hours, over the limit.
        dates(given, "15-12-2026 00:00:00", "16-12-2026 01:00:00");
        given.findViewById(R.id.activity_replay_input_button_get).performClick();
        assertEquals("You can generate report upto 24 hours only...", dialogMessage());
        // Slashes and missing seconds break the required date format.
        dates(given, "15/12/2026 08:00", END);
        given.findViewById(R.id.activity_replay_input_button_get).performClick();
        assertEquals("Please enter the dates as dd-MM-yyyy HH:mm:ss", ShadowToast.getTextOfLatestToast());
        // None of the refusals started an activity.
        assertNull(shadowOf(input).getNextStartedActivity());
        assertNull(shadowOf(given).getNextStartedActivity());
    }

    @Test
    public void userWithoutTemperatureGetsNoGraphButtonNorTemperatureColumns() {
        signIn("viewer");
        ReplayInputActivity input = input("TN01AB1001", "101", START, END);
        // For viewer the graph button is gone before anything is fetched.
        assertEquals(View.GONE, input.findViewById(R.id.activity_graph_button_map).getVisibility());
        input.findViewById(R.id.activity_replay_input_button_get).performClick();
        ListView list = next(input, ReplayDetailsActivity.class, "unitno", "101")
                .findViewById(R.id.activity_replay_details_listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("15-12-26 08:00:00", texts(row, R.id.list_item_replay_textview_report_time).get(0));
        // Both temperature labels and both values are hidden in every row checked.
        for (int id : new int[]{R.id.tempa, R.id.tempb, R.id.list_item_fleet_vehicle_temperaturea,
                R.id.list_item_fleet_vehicle_temperatureb}) {
            assertEquals(View.GONE, row.findViewById(id).getVisibility());
        }
    }
}
