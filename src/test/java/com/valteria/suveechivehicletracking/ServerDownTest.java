package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.valteria.suveechivehicletracking.activities.ComplaintActivity;
import com.valteria.suveechivehicletracking.activities.LoginActivity;
import com.valteria.suveechivehicletracking.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.TrackerServer;

public class ServerDownTest extends AppTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The message of the dialog that follows the "Loading..." one. */
    private static String alertAfterLoading() {
        waitUntil(() -> dialogMessage() != null && !dialogMessage().equals("Loading..."));
        return dialogMessage();
    }

    @Test
    public void screensShowTheirErrorMessageWhenTheServerIsDown() throws Exception {
        TrackerServer.stop();
        try {
            LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
            type(login, R.id.activity_login_edittext_user_name, "admin");
            type(login, R.id.activity_login_edittext_password, "admin123");
            login.findViewById(R.id.activity_login_button_proceed).performClick();
            assertEquals("The server could not be found...", alertAfterLoading());
            assertNull(shadowOf(login).getNextStartedActivity());

            signIn("admin");
            Robolectric.setupActivity(MainActivity.class);
            assertEquals("Cannot connect to Internet...Please check your connection!", alertAfterLoading());

            ComplaintActivity complaint = Robolectric.setupActivity(ComplaintActivity.class);
            type(complaint, R.id.activity_complaint_edittext_name, "Ravi");
            type(complaint, R.id.activity_complaint_edittext_email, "ravi@example.com");
            type(complaint, R.id.activity_complaint_edittext_message, "Map is slow");
            complaint.findViewById(R.id.activity_complaint_button_submit).performClick();
            assertEquals("Cannot connect to Internet...Please check your connection!", alertAfterLoading());
            assertFalse(complaint.isFinishing());
        } finally {
            TrackerServer.start();
        }
    }
}
