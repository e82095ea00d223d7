/*
 * Tests the notification settings dialog opened from the dashboard menu. Each of four alert
 * switches must show the kept preference; flipping it must send the change with the device token,
 * store the new state and toast a confirmation. The stub server's set of enabled alert names for
 * token-admin starts with all four. One pass of flips empties it and a second pass restores it.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Switch;

import com.valteria.suveechivehicletracking.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

import stubs.TrackerServer;

public class NotificationSettingsTest extends AppTest {

    /**
     * The three arrays are parallel: index i pairs a switch, its preference key and the name in
     * its toast. For example, i=3 is idel, NameOfThingToSaveIdel and "Idle".
     */
    private static final int[] SWITCHES = {R.id.overspeed, R.id.panic, R.id.geofence, R.id.idel};
    private static final String[] PREFS = {"NameOfThingToSaveOver", "NameOfThingToSavePanic", "NameOfThingToSaveGeo", "NameOfThingToSaveIdel"};
    private static final String[] NAMES = {"Overspeed", "Panic", "Geofence", "Idle"};

    /** Opens the dialog, checks every switch shows the kept state, then flips each and waits for the server's answer. */
    private static void flipAll(MainActivity activity, boolean from) {
        shadowOf(activity).clickMenuItem(R.id.action_noti);
        Dialog dialog = ShadowDialog.getLatestDialog();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        for (int i = 0; i < 4; i++) {
            Switch sw = dialog.findViewById(SWITCHES[i]);
            assertEquals(NAMES[i], from, sw.isChecked());
            sw.performClick();
            // For example, Panic switched from on expects "Panic alert off". Waiting for this
            // exact text ties the wait to this switch's answer.
            String answer = NAMES[i] + " alert " + (from ? "off" : "on");
            waitUntil(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
            // The old state is the default, so a key that was never written fails.
            assertEquals(!from, prefs.getBoolean(PREFS[i], from));
        }
        dialog.dismiss();
    }

    private static Set<String> alertsOnServer() {
        synchronized (TrackerServer.class) {
            // The server's set is copied under the class lock, so the comparison reads a snapshot
            // rather than the live set.
            return new TreeSet<>(TrackerServer.tokens.get("admin").get("token-admin"));
        }
    }

    @Test
    public void switchesAreSentWithTheTokenAndKept() {
        Set<String> all = new TreeSet<>(Arrays.asList("geofence", "idel", "overspeed", "panic"));
        // Clearing every token first removes registrations left by other tests before admin's is
        // seeded.
        TrackerServer.tokens.clear();
        TrackerServer.tokens.computeIfAbsent("admin", k -> new HashMap<>()).put("token-admin", new TreeSet<>(all));
        MainActivity activity = DashboardTest.open("admin");
        flipAll(activity, true);
        assertEquals(new TreeSet<>(), alertsOnServer());
        flipAll(activity, false);
        assertEquals(all, alertsOnServer());
    }
}
