/*
 * Builds and posts one ongoing, low-importance notification that opens the Dispatcher activity in
 * a fresh task when tapped, and removes it again. showNotification gets the notification from
 * createNotification and posts it under a fixed id. removeNotification cancels every notification
 * of the app, not just that id. Each method catches any exception and only logs it, so failures
 * never reach the caller. When building fails, createNotification returns null and
 * showNotification quietly posts nothing.
 */
package com.lorviria.loco.custom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lorviria.loco.R;
import com.lorviria.loco.ui.activities.Dispatcher;
import com.lorviria.loco.utils.Log;

public class InAppNotification {

    /**
     * Show notification.
     *
     * @param context the context
     */
    public static void showNotification(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = createNotification(context);

            if (notificationManager == null || n == null) {
                return;
            }

            // The fixed id 1329 means a repeated call replaces the same notification instead of
            // stacking a new one.
            notificationManager.notify(1329, n);

        } catch (Exception e) {
            Log.w(e);
        }

    }

    /**
     * Creates the notification.
     *
     * @param context the context
     */
    public static Notification createNotification(Context context) {
        try {
            Intent notificationIntent = new Intent(context, Dispatcher.class);
            // NEW_TASK together with CLEAR_TASK makes a tap discard the existing task and start
            // Dispatcher as its new root.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent intent = PendingIntent.getActivity(context, 30, notificationIntent, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel the notification is posted to; creating it again changes nothing.
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                        new NotificationChannel("432", context.getString(R.string.location_sharing), NotificationManager.IMPORTANCE_LOW));
            }
            // The channel id "432" must match the channel created above; on versions before O the
            // compat builder ignores it.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "432");
            // Ongoing and not auto-cancelled, so the user cannot swipe it away and a tap does not
            // remove it; removeNotification is what clears it.
            builder.setAutoCancel(false)
                    .setContentIntent(intent)
                    .setOngoing(true)
                    .setDefaults(0)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.loco_notification_small_icon)
                    .setContentText(context.getString(R.string.location_sharing));
            return builder.build();

        } catch (Exception e) {
            Log.w(e);
        }

        return null;
    }

    /**
     * Removes the notification.
     */
    public static void removeNotification(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // cancelAll clears every notification this app has posted, not only id 1329.
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

}
