/*
 * Wraps registration with the notification hub and posts local notifications. showNotification
 * records the id it uses, creates the channel on Android O and later, and builds a tappable
 * notification that opens the given intent. Every notification shares one channel id.
 */
package com.talvotra.fixi_handler.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talvotra.fixi_handler.R;

public class HelperNotification {

    /**
     * One channel for all notifications. On O and later, NotificationCompat needs this id to match
     * a created channel.
     */
    private static final String CHANNEL_ID = "fixi_notifications";

    public static void registerToNotificationHub(Context context, String userId) {
        // Registration is handed to NotificationHubRegistration for this user.
        new NotificationHubRegistration(context, userId).registerNotificationHub();
    }

    public static void unRegisterToNotificationHubAsync(Context context, String userId, String registrationId) {
        new NotificationHubRegistration(context, userId).unregisterUserAsync(registrationId);
    }

    /**
     * GCM template: the hub fills in the push's message, actId and issue as the extras
     * MyNotificationHandler reads.
     */
    public static String getAzureTamplate() {
        // Each $(name) placeholder is filled by the hub per push.
        return "{\"data\":{\"message\":\"$(message)\",\"actId\":\"$(actId)\",\"issue\":\"$(issue)\"}}";
    }

    /**
     * Shows the message under notificationId, opening intent on tap, and stores the id as the
     * last one used.
     */
    public static void showNotification(Context context, Intent intent, String title, String message, int notificationId) {
        // Stored before anything is shown, so it holds even if the notify call fails.
        PreferenceHelper.putInteger("NOTIFICATION_ID", notificationId);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; the title becomes the channel's name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id is also the request code, so each id keeps its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras when an id is reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Notifying again with the same id replaces the shown notification. Auto-cancel removes it
        // on tap, and the big-text style lets long messages expand.
        manager.notify(notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
