/*
 * Tests the Firebase messaging service. A message with a notification part becomes a system
 * notification whose intent resolves to NewPushNotification, and that screen shows the message's
 * data fields in a dialog. A data-only message shows nothing. A token passed to onNewToken is the
 * one registered at the next sign-in. Messages are built from raw Bundles: gcm.n.* keys form the
 * notification part, and the other keys are the data.
 */
package com.valteria.suveechivehicletracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.valteria.suveechivehicletracking.activities.MyFirebaseMessagingService;
import com.valteria.suveechivehicletracking.activities.NewPushNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.TrackerServer;

public class PushTest extends AppTest {

    @Test
    public void messageBecomesNotificationThatOpensTheDialog() {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", "Overspeed");
        b.putString("gcm.n.body", "TN03EF3005 above 60 km/h");
        // click_action names the intent action; the resolve check below confirms that it leads to
        // NewPushNotification.
        b.putString("gcm.n.click_action", "com.valteria.suveechivehicletracking.NEW_PUSH_NOTIFICATION");
        b.putString("Name", "Overspeed alert");
        b.putString("date", "15-12-2026 17:30:00");
        b.putString("Vehicleno", "TN03EF3005");
        b.putString("description", "Speed 72 km/h near Sriperumbudur");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(b));

        Notification shown = null;
        // The one notification titled Overspeed is kept from all those posted. If none is found,
        // the next line throws.
        for (Notification n : shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications())
            if ("Overspeed".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) shown = n;
        assertEquals("TN03EF3005 above 60 km/h", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent wrapped in the PendingIntent, showing that the data
        // extras are carried.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("TN03EF3005", click.getStringExtra("Vehicleno"));
        assertEquals("15-12-2026 17:30:00", click.getStringExtra("date"));
        // Resolving the action through the package manager stands for what a tap would open.
        ResolveInfo target = context().getPackageManager().resolveActivity(click, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(NewPushNotification.class.getName(), target.activityInfo.name);

        // setClassName makes the intent explicit, so that class is built with the click intent's
        // extras.
        NewPushNotification activity = Robolectric.buildActivity(NewPushNotification.class,
                new Intent(click).setClassName(context(), target.activityInfo.name)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Overspeed alert", ((TextView) dialog.findViewById(R.id.titlenew)).getText().toString());
        assertEquals("Speed 72 km/h near Sriperumbudur",
                ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        dialog.findViewById(R.id.buttonOk).performClick();
        // The OK button finishes the screen along with its dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachMessageLeavesOneFullNotificationAndADataOnlyMessageNone() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle dataOnly = new Bundle();
        dataOnly.putString("Name", "Idle alert");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        // Two notification messages with different titles follow the data-only one.
        for (String title : new String[]{"Overspeed", "Geofence"}) {
            Bundle b = new Bundle();
            b.putString("gcm.n.e", "1");
            b.putString("gcm.n.title", title);
            b.putString("gcm.n.body", title + " alert");
            service.onMessageReceived(new RemoteMessage(b));
        }
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(context().getSystemService(NotificationManager.class)).getAllNotifications())
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        Collections.sort(titles);
        // Exactly these two titles prove that the data-only message posted nothing and that
        // neither notification replaced the other.
        assertEquals(List.of("Geofence", "Overspeed"), titles);
    }

    @Test
    public void newTokenIsWhatSignInRegisters() {
        // The new token is given before the sign-in that must send it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fresh-token-19");
        login("viewer", "viewer123");
        // getOrDefault with an empty map keeps the poll from meeting null before viewer is
        // registered.
        waitUntil(() -> TrackerServer.tokens.getOrDefault("viewer", Map.of()).containsKey("fresh-token-19"));
    }
}
