/*
 * Tests the live fleet map and the tracking of one vehicle against the stub server. Native
 * graphics are used so that marker icons can be compared pixel by pixel with expected icons.
 * settle lets late answers arrive, infoWindow joins the texts of a marker's info window, and icon
 * builds the expected status image rotated by heading. Some steps hold the TrackerServer class
 * lock, so taps happen before the first answer; the tests then check that early or repeated
 * requests neither duplicate markers nor lose the chosen map type. A last test steps the track
 * refresh period with its buttons and checks the clamped sequence.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.valteria.suveechivehicletracking.activities.MapActivity;
import com.valteria.suveechivehicletracking.activities.SearchActivity;
import com.valteria.suveechivehicletracking.activities.TrackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

import stubs.TrackerServer;

/** The live map (MapActivity) and tracking one vehicle (TrackActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // real bitmaps, so the markers' icons and their rotation can be compared
public class MapTest extends AppTest {

    /** Lets late network answers arrive (the assertions after it hold however many arrive). */
    private static void settle() {
        // The deadline is fixed before waiting, and waitUntil polls until the wall clock passes
        // it.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The texts of the marker's info window, '|'-joined. */
    private static String infoWindow(Marker marker, int... ids) {
        // The window is shown before its view is read, so the texts belong to this marker.
        marker.showInfoWindow();
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            // For the vehicle-number and status ids this gives "No.: TN01AB1001|Status: Moving";
            // the bar is added only before the second and later texts.
            texts.append(texts.length() > 0 ? "|" : "").append(((TextView) marker.getInfoWindowView().findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** The status icon, turned by the direction when there is one. */
    private static Bitmap icon(int resource, String direction) {
        Bitmap image = BitmapFactory.decodeResource(context().getResources(), resource);
        // An empty direction returns the decoded resource unchanged; any other value must parse as
        // a float, or parseFloat throws.
        if (direction.isEmpty()) {
            return image;
        }
        Matrix matrix = new Matrix();
        // The direction is taken as degrees, so "213" turns the first moving vehicle's icon by
        // 213; the filtered createBitmap result is what sameAs compares.
        matrix.postRotate(Float.parseFloat(direction));
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    @Test
    public void liveMapShowsEachVehicleByStatusWithInfoWindowMapTypeRefreshAndSearch() {
        signIn("admin");
        MapActivity activity;
        synchronized (TrackerServer.class) {  // refresh tapped before the first answer has come
            activity = Robolectric.setupActivity(MapActivity.class);
            // The floating refresh button and the menu refresh both ask again, on top of the
            // screen's own request at start.
            activity.findViewById(R.id.activity_map_floating_button_refresh).performClick();
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
        }
        GoogleMap map = map(activity, R.id.map);
        // The wait accepts six or more markers; the exact check after settle catches markers added
        // by repeated answers.
        waitUntil(() -> map.getMarkers().size() >= 6);
        settle();   // the screen asks more than once at start: answers must not add up
        assertEquals(6, map.getMarkers().size());

        // unit -> status icon and direction from the server's fleet list ("" = not moving: the *_fill icons)
        Map<String, Bitmap> icons = new HashMap<>();
        icons.put("TN01AB1001", icon(R.mipmap.moving, "213"));
        icons.put("TN01AB1002", icon(R.mipmap.moving, "25"));
        icons.put("TN02CD2003", icon(R.mipmap.slowidle, "0"));
        icons.put("TN02CD2004", icon(R.mipmap.ignoff_fill, ""));
        icons.put("TN03EF3005", icon(R.mipmap.overspeed, "56"));
        icons.put("TN03EF3006", icon(R.mipmap.ignoff_fill, ""));
        for (Marker marker : map.getMarkers()) {
            // The unit is read back from the info window by dropping the "No.: " prefix.
            String unit = infoWindow(marker, R.id.textview_vehicle_no).substring("No.: ".length());
            // remove fetches the expected icon and takes it out, so each unit can match only once.
            // An unexpected or repeated unit gets null and throws.
            assertTrue(unit, icons.remove(unit).sameAs(marker.getIcon().getBitmap()));
        }
        // An empty table means every listed unit had a marker.
        assertTrue(icons.isEmpty());
        // Proves that rotation changes the pixels; otherwise the rotated comparisons above would
        // prove nothing.
        assertFalse(icon(R.mipmap.moving, "").sameAs(icon(R.mipmap.moving, "213")));

        // The first marker is TN01AB1001, checked by its position and by its whole info window.
        Marker first = map.getMarkers().get(0);
        assertEquals(new LatLng(12.9249, 80.1), first.getPosition());
        assertEquals("No.: TN01AB1001|Status: Moving|Address: Tambaram, Chennai|Report Time: 15-12-26 18:00:00|Speed: 19km/h"
                        + "|Odo: 45251.4|Last Geo: Tambaram Yard|Driver Name Ravi Kumar Driver Number:919840012301",
                infoWindow(first, R.id.textview_vehicle_no, R.id.textview_status, R.id.textview_address,
                        R.id.textview_report_time, R.id.textview_speed, R.id.textview_odo, R.id.textview_last_geo_name,
                        R.id.textview_drivername));

        TextView satelliteText = activity.findViewById(R.id.satelliteText);
        // The satellite button switches the map type, the label switches to the other view, and
        // the map-type button appears for switching back.
        activity.findViewById(R.id.floating_button_map_sat).performClick();
        // Idling lets the posted map-type change land before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals("Map View", satelliteText.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floating_button_map_type).getVisibility());
        activity.findViewById(R.id.floating_button_map_type).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals("Satellite View", satelliteText.getText().toString());

        activity.findViewById(R.id.activity_map_floating_button_refresh).performClick();
        // Refresh clears the markers at once, with no wait, and then the new answer draws the same
        // six again.
        assertTrue(map.getMarkers().isEmpty());
        waitUntil(() -> map.getMarkers().size() >= 6);
        assertEquals(6, map.getMarkers().size());

        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackShowsTheVehicleAndDrawsTheRouteOnRefresh() {
        signIn("admin");
        TrackActivity activity;
        synchronized (TrackerServer.class) {  // map type chosen before the first answer has come
            activity = Robolectric.buildActivity(TrackActivity.class,
                    new Intent(context(), TrackActivity.class).putExtra("unitno", "104")).setup().get();
            activity.findViewById(R.id.floating_button_map_sat).performClick();
        }
        GoogleMap map = map(activity, R.id.track_map);
        // The map type chosen before the first answer survives that answer.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        waitUntil(() -> !map.getMarkers().isEmpty());
        Marker marker = map.getMarkers().get(0);
        LatLng guindy = new LatLng(13.0067, 80.2206);
        assertEquals(guindy, marker.getPosition());
        assertEquals(guindy, map.getCameraPosition().target);
        // The camera is centred on the vehicle at zoom 15.
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        assertTrue(icon(R.mipmap.ignoff_fill, "").sameAs(marker.getIcon().getBitmap()));
        TextView shown = marker.getInfoWindowView().findViewById(R.id.textview_vehicle_no);  // opened by the app
        assertEquals("No.: TN02CD2004", shown.getText().toString());

        // each answer adds the vehicle's new position once; the route runs once through all of them
        for (int answers = 2; answers <= 4; answers++) {
            // markers is an effectively final copy for the lambda. The nth answer must give n
            // markers and n-1 route segments, so 4 answers give 4 and 3.
            int markers = answers;
            activity.findViewById(R.id.floating_button_refresh).performClick();
            waitUntil(() -> map.getMarkers().size() >= markers && map.getPolylines().size() >= markers - 1);
            assertEquals(markers, map.getMarkers().size());
            assertEquals(markers - 1, map.getPolylines().size());
        }
        for (Polyline route : map.getPolylines()) {  // the directions service's route from one position to the next
            // Each segment holds exactly two points, and both equal the Guindy position.
            assertEquals(2, route.getPoints().size());
            assertEquals(guindy, route.getPoints().get(0));
            assertEquals(guindy, route.getPoints().get(1));
        }
    }

    @Test
    public void refreshPeriodStepsBetween30And240Seconds() {
        signIn("admin");
        TrackActivity activity = Robolectric.buildActivity(TrackActivity.class,
                new Intent(context(), TrackActivity.class).putExtra("unitno", "101")).setup().get();
        TextView seconds = activity.findViewById(R.id.track_textview_seconds);
        // The starting text is recorded before any click, which is why the expected sequence
        // begins with 60.
        StringBuilder shown = new StringBuilder(seconds.getText());
        for (int id : new int[]{R.id.track_button_plus, R.id.track_button_plus, R.id.track_button_plus, R.id.track_button_plus,
                R.id.track_button_minus, R.id.track_button_minus, R.id.track_button_minus, R.id.track_button_minus,
                R.id.track_button_minus, R.id.track_button_plus}) {
            activity.findViewById(id).performClick();
            shown.append(",").append(seconds.getText());
        }
        // Plus steps 60, 90, 180, 240 and then stays at 240. Minus steps back 180, 90, 60, 30 and
        // stays at 30. The last plus gives 60. The steps are not uniform: +30, +90, +60.
        assertEquals("60,90,180,240,240,180,90,60,30,30,60", shown.toString());
    }
}
