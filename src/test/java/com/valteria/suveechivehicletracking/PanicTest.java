/*
 * Tests raising a panic alert. PanicEntryActivity's search lists matching units, and tapping one
 * opens PanicInsertActivity with that unit's number. That screen loads and shows the vehicle's
 * details; its panic button adds one record to TrackerServer.panics and toasts the server's text.
 * Further tests cover a missing or unknown unit, logout with no network, and the row shown when
 * nothing matches. search types the query and waits for the list to fill, since results arrive
 * later.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.valteria.suveechivehicletracking.activities.PanicEntryActivity;
import com.valteria.suveechivehicletracking.activities.PanicInsertActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.TrackerServer;

public class PanicTest extends AppTest {

    private static ListView search(PanicEntryActivity activity, String query) {
        ((EditText) activity.findViewById(R.id.activity_search_edittext_search)).setText(query);
        ListView units = activity.findViewById(R.id.activity_search_listview);
        // The wait needs at least one row; a search with no match still gives a placeholder row.
        waitUntil(() -> units.getChildCount() > 0);
        return units;
    }

    @Test
    public void panicForAFoundUnitIsStoredAndTheServersTextShown() {
        signIn("admin");
        PanicEntryActivity entry = Robolectric.setupActivity(PanicEntryActivity.class);
        ListView units = search(entry, "TN01");
        // "TN01" matches two units. Row 1 is checked by its text, and row 0 is the one tapped.
        assertEquals(2, units.getChildCount());
        assertEquals("TN01AB1002", text(units.getChildAt(1), R.id.list_item_dialog_textview));
        shadowOf(units).performItemClick(0);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(PanicInsertActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row passes the unit number 101, not the plate, to the insert screen.
        assertEquals("101", next.getStringExtra("unitno"));

        PanicInsertActivity insert = Robolectric.buildActivity(PanicInsertActivity.class, next).setup().get();
        // A non-empty vehicle number shows that the details answer has arrived.
        waitUntil(() -> text(insert.getWindow().getDecorView(), R.id.activity_fleet_details_textview_vehicle_number).length() > 0);
        int[] ids = {R.id.activity_fleet_details_textview_vehicle_number, R.id.activity_fleet_details_textview_vehicle_status,
                R.id.activity_fleet_details_textview_address, R.id.activity_fleet_details_textview_distance,
                R.id.activity_fleet_details_textview_last_geofence, R.id.activity_fleet_details_textview_reporttime};
        StringBuilder shown = new StringBuilder();
        // Each text is followed by '|', so the expected string ends with one too.
        for (int id : ids) shown.append(text(insert.getWindow().getDecorView(), id)).append('|');
        assertEquals("TN01AB1001|Moving|Tambaram, Chennai|40.9|Tambaram Yard|26-12-15 18:00:00|", shown.toString());

        // The count is taken before the click, so the new record's index is known.
        int before = TrackerServer.panics.size();
        insert.findViewById(R.id.activity_panic_insert).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Panic alert raised for TN01AB1001", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, TrackerServer.panics.size());
        assertEquals("101", TrackerServer.panics.get(before).get("unit"));
        insert.onBackPressed();   // stops its refresh timer
    }

    @Test
    public void missingOrUnknownUnitGivesAMessageAndOfflineLogoutAsksForTheNetwork() {
        signIn("admin");
        // With no unitno extra, the toast appears at once and a dialog follows later.
        PanicInsertActivity none = Robolectric.setupActivity(PanicInsertActivity.class);
        assertEquals("unit no is empty", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> dialogMessage() != null);
        none.onBackPressed();
        assertTrue(none.isFinishing());

        PanicInsertActivity unknown = Robolectric.buildActivity(PanicInsertActivity.class,
                new Intent(context(), PanicInsertActivity.class).putExtra("unitno", "999")).setup().get();
        // Unit 999 is not on the server, which answers with this dialog message.
        waitUntil(() -> "No vehicles found".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        // Removing the active network makes the app see no connection before logout is confirmed.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(unknown).clickMenuItem(R.id.action_logout);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming logout offline brings up this dialog.
        assertEquals("Please turn on internet connection to continue", dialogMessage());
        unknown.onBackPressed();
    }

    @Test
    public void noMatchRowOpensNothing() {
        signIn("admin");
        PanicEntryActivity entry = Robolectric.setupActivity(PanicEntryActivity.class);
        ListView units = search(entry, "zz");
        // Tapping the placeholder row must start nothing.
        assertEquals("No records found", text(units.getChildAt(0), R.id.list_item_dialog_textview));
        shadowOf(units).performItemClick(0);
        assertNull(shadowOf(entry).getNextStartedActivity());
    }
}
