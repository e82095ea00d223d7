/*
 * Turns Firebase Cloud Messaging callbacks into token storage and system notifications. A new
 * registration token is saved through SharedPrefManager. A message with a notification payload
 * becomes a notification whose tap fires an Intent built from the payload's click action. That
 * Intent carries the optional Name, date, Vehicleno and description data fields as extras. The
 * static notificationCount is shared by all messages in the process and keys both the
 * PendingIntent and the notification id.
 */
package com.valteria.suveechivehicletracking.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valteria.suveechivehicletracking.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Static, so it lasts as long as the process and starts again at 0 with it; it is raised once
     * per notified message, at the final notify call.
     */
    private static int notificationCount = 0;

    @Override
    public void onNewToken(String token) {
        // Each token FCM issues overwrites the previously stored one through SharedPrefManager.
        SharedPrefManager.getInstance(this).saveDeviceToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages return here and post nothing; from this point on the notification
        // payload is known to be present.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String title = remoteMessage.getNotification().getTitle();
        String message = remoteMessage.getNotification().getBody();
        String click_action = remoteMessage.getNotification().getClickAction();
        // String.valueOf makes a missing title or body appear as the text "null" in the log rather
        // than passing null to Log.d.
        Log.d("title", String.valueOf(title));
        Log.d("message", String.valueOf(message));
        // Each data field is optional; a missing key leaves its extra null.
        String Name = null;
        if (remoteMessage.getData().containsKey("Name")) {
            Name = remoteMessage.getData().get("Name");
        }
        String date = null;
        if (remoteMessage.getData().containsKey("date")) {
            date = remoteMessage.getData().get("date");
        }
        String Vehicleno = null;
        if (remoteMessage.getData().containsKey("Vehicleno")) {
            Vehicleno = remoteMessage.getData().get("Vehicleno");
        }

        String description = null;
        if (remoteMessage.getData().containsKey("description")) {
            description = remoteMessage.getData().get("description");
        }

        if (remoteMessage.getNotification() != null) {

            // The click_action string becomes the intent action, so the system opens whichever
            // activity declares a matching intent filter; the data fields travel along as extras.
            Intent intent = new Intent(click_action);
            intent.putExtra("Name", Name);
            intent.putExtra("date", date);
            intent.putExtra("Vehicleno", Vehicleno);
            intent.putExtra("description", description);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Because the request code changes with each message, each notification keeps its own
            // PendingIntent and extras; FLAG_UPDATE_CURRENT refreshes the extras if a matching
            // PendingIntent with the same code already exists, for example after the counter
            // restarts.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            } else {
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            }
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Posted under this message's id, so the full notification below replaces it.
            notificationManager.notify(notificationCount, notificationBuilder.build());


            NotificationCompat.Builder thisBuilder = new NotificationCompat.Builder(this, "Default")
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.setBigContentTitle(title);
            bigStyle.bigText(message);
            thisBuilder.setStyle(bigStyle);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                thisBuilder.setSmallIcon(R.mipmap.ic_launcher);
            } else {
                thisBuilder.setSmallIcon(R.mipmap.ic_launcher);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id matches the "Default" id given to thisBuilder; creating it again
                // on later messages does not produce a duplicate channel.
                NotificationChannel channel = new NotificationChannel("Default",
                        "Default channel",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // Post-increment: the first message posts and then replaces id 0, after which the
            // counter becomes 1 for the next message.
            notificationManager.notify(notificationCount++, thisBuilder.build());
        }
    }



}
