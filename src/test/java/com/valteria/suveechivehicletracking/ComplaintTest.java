/*
 * Drives the complaint form through Robolectric and checks both the toast the screen shows and
 * what the stub TrackerServer records. The send helper fills the name, email and message fields
 * and clicks submit, so each test reaches the server the way a user would. Both tests read the
 * size of TrackerServer.complaints before acting and compare against that count, because the list
 * is static and may already hold entries from earlier tests.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.valteria.suveechivehicletracking.activities.ComplaintActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.TrackerServer;

public class ComplaintTest extends AppTest {

    private static void send(ComplaintActivity activity, String name, String email, String message) {
        ((EditText) activity.findViewById(R.id.activity_complaint_edittext_name)).setText(name);
        ((EditText) activity.findViewById(R.id.activity_complaint_edittext_email)).setText(email);
        ((EditText) activity.findViewById(R.id.activity_complaint_edittext_message)).setText(message);
        activity.findViewById(R.id.activity_complaint_button_submit).performClick();
    }

    @Test
    public void sentComplaintIsStoredAndTheScreenCloses() {
        signIn("admin");
        ComplaintActivity activity = Robolectric.setupActivity(ComplaintActivity.class);
        int before = TrackerServer.complaints.size();
        send(activity, "Ravi", "ravi@example.com", "Tracker of TN01AB1001 is late");
        // The toast and stored-entry checks below are made only once the screen has begun
        // finishing, since that happens after the click returns.
        waitUntil(activity::isFinishing);
        assertEquals("Complaint submit successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, TrackerServer.complaints.size());
        // The new complaint sits at index before, the slot just appended. Its username comes from
        // the signed-in account (admin), not from any form field.
        Map<String, Object> stored = TrackerServer.complaints.get(before);
        assertEquals("admin Ravi ravi@example.com Tracker of TN01AB1001 is late", String.join(" ",
                (String) stored.get("username"), (String) stored.get("name"), (String) stored.get("emailid"),
                (String) stored.get("message")));
    }

    @Test
    public void everyFieldIsRequired() {
        signIn("admin");
        ComplaintActivity activity = Robolectric.setupActivity(ComplaintActivity.class);
        int before = TrackerServer.complaints.size();
        // Each case blanks one field in turn. A lone space for the name and two spaces for the
        // message show that whitespace-only input counts as missing, just as the empty email does.
        String[][] cases = {{" ", "a@example.com", "text"}, {"Ravi", "", "text"}, {"Ravi", "a@example.com", "  "}};
        for (String[] c : cases) {
            // Reset so a toast left by the previous case cannot satisfy this case's check.
            ShadowToast.reset();
            send(activity, c[0], c[1], c[2]);
            assertEquals("Please enter all the details...", ShadowToast.getTextOfLatestToast());
        }
        // After all three rejections the screen is still open and nothing reached the server.
        assertFalse(activity.isFinishing());
        assertEquals(before, TrackerServer.complaints.size());
    }
}
