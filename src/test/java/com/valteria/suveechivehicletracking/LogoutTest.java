/*
 * Checks that a confirmed Logout works from the dashboard and from six other screens. Each time,
 * LoginActivity must open on a cleared task, the screen must finish, no wait dialog may remain
 * once it is destroyed, and the stub server must drop admin's device token. Each round registers
 * token-admin in TrackerServer.tokens and logs out while holding the TrackerServer class lock, so
 * the server's answer is held back. It then releases the lock and polls registered() until the
 * token is gone.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.valteria.suveechivehicletracking.activities.FleetDetailsActivity;
import com.valteria.suveechivehicletracking.activities.LoginActivity;
import com.valteria.suveechivehicletracking.activities.MainActivity;
import com.valteria.suveechivehicletracking.activities.MapActivity;
import com.valteria.suveechivehicletracking.activities.ReplayDetailsActivity;
import com.valteria.suveechivehicletracking.activities.ReplayInputActivity;
import com.valteria.suveechivehicletracking.activities.ShowCreatedLocation;
import com.valteria.suveechivehicletracking.activities.TrackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import stubs.TrackerServer;

public class LogoutTest extends AppTest {

    /**
     * Returns admin's token map on the stub server, creating an empty one so later puts and
     * lookups never meet null.
     */
    private static Map<String, Set<String>> adminTokens() {
        return TrackerServer.tokens.computeIfAbsent("admin", k -> new HashMap<>());
    }

    /**
     * This read takes the same class lock that the test holds around each logout.
     */
    private static boolean registered() {
        synchronized (TrackerServer.class) {
            return adminTokens().containsKey("token-admin");
        }
    }

    /**
     * Logout from the screen's menu, confirmed: LoginActivity opens on a new task and the screen finishes;
     * once the system destroys it, its progress dialog is gone with it.
     */
    private static void logout(ActivityController<? extends Activity> controller) {
        Activity screen = controller.get();
        String name = screen.getClass().getSimpleName();
        shadowOf(screen).clickMenuItem(R.id.action_logout);
        // The screen's simple name is every assertion's message, so a failure names the screen
        // that broke.
        assertEquals(name, "Do you want to Logout?", dialogMessage());
        // button1 is the dialog's positive button, which confirms the logout.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // Idling the main looper runs what the click posted, so the started intent and the
        // finishing state can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(name, LoginActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK leaves LoginActivity alone on a fresh task, so Back
        // cannot return to a signed-out screen.
        assertEquals(name, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(name, screen.isFinishing());
        // Drives the finished screen through pause, stop and destroy, as the system would.
        controller.pause().stop().destroy();
        // A wait dialog with this message that still shows after destruction fails the test; any
        // other dialog is ignored.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(name, dialog.isShowing() && dialog instanceof ProgressDialog
                    && "Please wait for a moment...".contentEquals(shadowOf((ProgressDialog) dialog).getMessage()));
    }

    @Test
    public void logoutFromEachScreenDropsTheTokenAndReturnsToLogin() {
        // A controller is needed rather than a bare activity, so that logout can destroy the
        // dashboard.
        ActivityController<MainActivity> main = DashboardTest.openController("admin");
        // The token is registered before logging out, so that its removal can be observed.
        adminTokens().put("token-admin", new TreeSet<>());
        // the server answers only once the system has destroyed the finished dashboard; the answer resets the prefs
        synchronized (TrackerServer.class) {
            logout(main);
        }
        // Both the token removal and the cleared user_name come from the server's answer, which
        // can arrive only after the lock above is released.
        waitUntil(() -> !registered() && !PreferenceManager.getDefaultSharedPreferences(context()).contains("user_name"));

        Class<?>[] screens = {FleetDetailsActivity.class, MapActivity.class, TrackActivity.class, ReplayInputActivity.class,
                ReplayDetailsActivity.class, ShowCreatedLocation.class};
        // Each screen starts from a fresh sign-in and a freshly registered token.
        for (Class<?> screen : screens) {
            signIn("admin");
            synchronized (TrackerServer.class) {
                adminTokens().put("token-admin", new TreeSet<>());
                // Every screen gets unitno 101, and setup() brings it to the resumed state before
                // logout drives its menu.
                logout(Robolectric.buildActivity(screen.asSubclass(Activity.class),
                        new Intent(context(), screen).putExtra("unitno", "101")).setup());
            }
            waitUntil(() -> !registered());
        }
    }
}
