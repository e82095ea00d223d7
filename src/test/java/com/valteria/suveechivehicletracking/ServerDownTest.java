/*
 * Stops the stub tracker server and checks that login, the dashboard and a complaint submission
 * each show their own connection error and go nowhere: login starts no screen and the complaint
 * screen stays open. The server is restarted in finally, so a failed assertion does not leave it
 * down for later tests.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import com.valteria.suveechivehicletracking.activities.ComplaintActivity;
import com.valteria.suveechivehicletracking.activities.LoginActivity;
import com.valteria.suveechivehicletracking.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.TrackerServer;

public class ServerDownTest extends AppTest {

    /** Waits for the alert with this message (it follows the "Loading..." dialog), then closes it. */
    private static void alert(String message) {
        waitUntil(() -> message.equals(dialogMessage()));
        // Closing the alert keeps the next wait from matching it again, which matters because the
        // dashboard and complaint alerts share one message.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void screensShowTheirErrorMessageWhenTheServerIsDown() throws Exception {
        TrackerServer.stop();
        try {
            LoginActivity login = login("admin", "admin123");
            alert("The server could not be found...");
            assertNull(shadowOf(login).getNextStartedActivity());

            signIn("admin");
            Robolectric.setupActivity(MainActivity.class);
            alert("Cannot connect to Internet...Please check your connection!");

            ComplaintActivity complaint = Robolectric.setupActivity(ComplaintActivity.class);
            type(complaint, R.id.activity_complaint_edittext_name, "Ravi");
            type(complaint, R.id.activity_complaint_edittext_email, "ravi@example.com");
            type(complaint, R.id.activity_complaint_edittext_message, "Map is slow");
            complaint.findViewById(R.id.activity_complaint_button_submit).performClick();
            alert("Cannot connect to Internet...Please check your connection!");
            // A failed submission must keep the form open rather than finish the screen.
            assertFalse(complaint.isFinishing());
        } finally {
            TrackerServer.start();
        }
    }
}
