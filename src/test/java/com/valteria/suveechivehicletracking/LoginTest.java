/*
 * Tests sign-in through LoginActivity against the stub tracker server. Valid credentials start
 * MainActivity and keep the company id in the default shared preferences. An empty field or a
 * wrong password shows a toast and starts nothing.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.valteria.suveechivehicletracking.activities.LoginActivity;
import com.valteria.suveechivehicletracking.activities.MainActivity;
import com.valteria.suveechivehicletracking.activities.SharedPrefManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void rightPasswordStoresTheUserAndOpensTheDashboard() {
        // A device token is saved before signing in, so the sign-in request has one to send.
        SharedPrefManager.getInstance(context()).saveDeviceToken("token-admin");
        LoginActivity activity = login("admin", "admin123");
        // The dashboard starts only after the server answers. peekNextStartedActivity leaves the
        // intent queued for the next line to take.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The null default makes a missing company_id fail the comparison instead of matching by
        // accident.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context()).getString("company_id", null));
    }

    @Test
    public void emptyFieldOrWrongPasswordIsRefused() {
        LoginActivity activity = login("admin", "");
        // No wait is needed here, because the empty password is refused before the check runs.
        assertEquals("Please enter user name and password", ShadowToast.getTextOfLatestToast());
        // Clearing the last toast makes the wait below end only on the server's refusal.
        ShadowToast.reset();
        login("admin", "wrong");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        // The first attempt's activity never queued a started intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
