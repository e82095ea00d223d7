/*
 * Covers creating locations from a map long-press and from the add form, place search, and the map
 * of saved locations, checking results against TrackerServer.locations. longPress signs in,
 * confirms the hint dialog, centres the map on (13.05, 80.25) and long-presses it, which opens the
 * add-location dialog for that point; fill sets name and description and submits. stored flattens
 * one saved entry into a single comparable string. Tests index it by the list size read before
 * saving, because the list is static and shared. Both save paths apply the MANDATORY rule to name
 * and description.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valteria.suveechivehicletracking.activities.AddLocationActivity;
import com.valteria.suveechivehicletracking.activities.CreateLocationActivity;
import com.valteria.suveechivehicletracking.activities.ShowCreatedLocation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.TrackerServer;

public class LocationTest extends AppTest {

    private static final String MANDATORY = "'Location Name' and 'Description' are mandatory fields...";

    /** CreateLocationActivity with the map moved to (13.05, 80.25) and long-pressed there. */
    private CreateLocationActivity longPress() {
        signIn("admin");
        CreateLocationActivity activity = Robolectric.setupActivity(CreateLocationActivity.class);
        assertEquals("Long press on the map to create location.", dialogMessage());
        // The marker lands at the camera target, so moving the camera first fixes the coordinates
        // the long press yields.
        map(activity, R.id.create_map).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(13.05, 80.25)));
        activity.getSupportFragmentManager().findFragmentById(R.id.create_map).getView().performLongClick();
        return activity;
    }

    private static void fill(View form, String name, String description) {
        ((EditText) form.findViewById(R.id.activity_add_location_edittext_name)).setText(name);
        ((EditText) form.findViewById(R.id.activity_add_location_edittext_description)).setText(description);
        // Reset before each click so the latest toast belongs to this submit only.
        ShadowToast.reset();
        form.findViewById(R.id.activity_add_location_button_submit).performClick();
    }

    private static String stored(int index) {
        Map<String, Object> l = TrackerServer.locations.get(index);
        // The order is name, description, latitude, longitude, radius, createdby.
        return String.join(" ", (String) l.get("locationname"), (String) l.get("description"),
                (String) l.get("latitude"), (String) l.get("longitude"), (String) l.get("radius"), (String) l.get("createdby"));
    }

    @Test
    public void longPressDialogSavesTheLocation() {
        CreateLocationActivity activity = longPress();
        GoogleMap map = map(activity, R.id.create_map);
        assertEquals(new LatLng(13.05, 80.25), map.getMarkers().get(0).getPosition());
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog is prefilled with latitude 13.05, longitude 80.25, radius 50, radius
        // reference 60 and description NA.
        assertEquals("13.05 80.25 50 60 NA", String.join(" ", text(form, R.id.activity_add_location_edittext_latitude),
                text(form, R.id.activity_add_location_edittext_longitude), text(form, R.id.activity_add_location_edittext_radius),
                text(form, R.id.activity_add_location_edittext_radius_refer), text(form, R.id.activity_add_location_edittext_description)));
        int before = TrackerServer.locations.size();
        // A whitespace-only name is rejected even though the description keeps its NA default.
        fill(form, " ", "NA");
        assertEquals(MANDATORY, ShadowToast.getTextOfLatestToast());
        fill(form, "Depot Gate", "");
        assertEquals(MANDATORY, ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt reached the server.
        assertEquals(before, TrackerServer.locations.size());

        fill(form, "Depot Gate", "Gate 2");
        waitUntil(activity::isFinishing);
        assertEquals("Location created successfully.", ShadowToast.getTextOfLatestToast());
        // After saving, the screen starts a fresh CreateLocationActivity and finishes itself.
        assertEquals(CreateLocationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before + 1, TrackerServer.locations.size());
        // Stored coordinates carry six decimals (13.05 becomes 13.050000), and createdby is the
        // signed-in user.
        assertEquals("Depot Gate Gate 2 13.050000 80.250000 50 admin", stored(before));
    }

    /** Types into the place search field and presses the keyboard's search key. */
    private static void search(CreateLocationActivity activity, String text) {
        // The place search fragment's root view is the search field itself, so it is cast to
        // EditText.
        EditText field = (EditText) activity.getSupportFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment).getView();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void placeSearchMarksTheFoundPlaceAndANameMatchingNothingLeavesTheMap() {
        signIn("admin");
        CreateLocationActivity activity = Robolectric.setupActivity(CreateLocationActivity.class);
        GoogleMap map = map(activity, R.id.create_map);
        search(activity, "guindy");
        waitUntil(() -> !map.getMarkers().isEmpty());
        LatLng guindy = new LatLng(13.0067, 80.2206);
        assertEquals(1, map.getMarkers().size());
        assertEquals("Guindy, Chennai", map.getMarkers().get(0).getTitle());
        assertEquals(guindy, map.getMarkers().get(0).getPosition());
        assertEquals(guindy, map.getCameraPosition().target);
        // The camera is centred on the found place at zoom 16.
        assertEquals(16f, map.getCameraPosition().zoom, 0f);

        // Clearing the log means an older error line cannot end the wait below.
        ShadowLog.clear();
        search(activity, "Madurai");
        // Madurai matches nothing, and the failure shows only as a log line. The wait therefore
        // polls the logs, then checks that the Guindy marker and camera are unchanged.
        waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("An error occurred")));
        assertEquals(1, map.getMarkers().size());
        assertEquals("Guindy, Chennai", map.getMarkers().get(0).getTitle());
        assertEquals(guindy, map.getCameraPosition().target);
    }

    @Test
    public void continueOpensAddLocationWithThePointAndItSaves() {
        CreateLocationActivity create = longPress();
        // The dialog is dismissed to reach the continue button behind it.
        ShadowDialog.getLatestDialog().dismiss();
        create.findViewById(R.id.activity_create_location_button_continue).performClick();
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(AddLocationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13.05 80.25", next.getStringExtra("lat") + " " + next.getStringExtra("lon"));

        AddLocationActivity add = Robolectric.buildActivity(AddLocationActivity.class, next).setup().get();
        View form = add.getWindow().getDecorView();
        assertEquals("13.05 80.25", text(form, R.id.activity_add_location_edittext_latitude) + " "
                + text(form, R.id.activity_add_location_edittext_longitude));
        int before = TrackerServer.locations.size();
        fill(form, "", "Exit lane");
        assertEquals(MANDATORY, ShadowToast.getTextOfLatestToast());
        fill(form, "Yard Exit", " ");
        assertEquals(MANDATORY, ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.activity_add_location_edittext_radius)).setText("80");
        ((EditText) form.findViewById(R.id.activity_add_location_edittext_latitude)).setText("13.06");
        // Radius was changed to 80 and latitude to 13.06 just above. The stored entry shows both,
        // so the save reads the form fields, not the lat and lon extras.
        fill(form, "Yard Exit", "Exit lane");
        waitUntil(add::isFinishing);
        assertEquals("Location created successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, TrackerServer.locations.size());
        assertEquals("Yard Exit Exit lane 13.060000 80.250000 80 admin", stored(before));
    }

    @Test
    public void createdLocationsOfTheCompanyAreMarkedWithInfoWindows() {
        signIn("admin");
        List<LatLng> expected = new ArrayList<>();
        // The expected markers are the stub's company "1" locations, in list order.
        for (Map<String, Object> l : TrackerServer.locations)
            if ("1".equals(l.get("companyid")))
                expected.add(new LatLng(Double.parseDouble((String) l.get("latitude")), Double.parseDouble((String) l.get("longitude"))));
        // At least two are needed because the second marker is read below.
        assertTrue(expected.size() >= 2);
        ShowCreatedLocation activity = Robolectric.setupActivity(ShowCreatedLocation.class);
        // The fragment is checked first so that map is only called once the map fragment exists.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.activity_replay_map) != null
                && !map(activity, R.id.activity_replay_map).getMarkers().isEmpty());
        List<LatLng> shown = new ArrayList<>();
        List<Marker> markers = map(activity, R.id.activity_replay_map).getMarkers();
        for (Marker m : markers) shown.add(m.getPosition());
        assertEquals(expected, shown);
        assertEquals(new LatLng(13.05, 80.21), shown.get(0));
        markers.get(1).showInfoWindow();
        View window = markers.get(1).getInfoWindowView();
        // For locations, the name goes in the vehicle-number view with a "Name: " prefix, and the
        // address view is hidden.
        assertEquals("Name: Weighbridge", text(window, R.id.textview_vehicle_no));
        assertEquals(View.GONE, window.findViewById(R.id.textview_address).getVisibility());
    }
}
