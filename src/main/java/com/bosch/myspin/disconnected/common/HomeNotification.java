/*
 * Builds a high-priority notification whose tap starts the activity answering the launcher-home
 * intent action, and whose close action fires the pending intent from LauncherRegistry; the caller
 * posts the returned Notification.
 */
package com.bosch.myspin.disconnected.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.LauncherRegistry;

public class HomeNotification {
    public static Notification buildNotification(Context context) {
        Intent intent = new Intent("com.bosch.myspin.INTENT_LAUNCHER_HOME");
        // Request code 0 and no update flag mean repeated calls get a matching PendingIntent back;
        // FLAG_IMMUTABLE stops senders from filling in the intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // On Android 8 and later the notification only appears if a channel with this id has been
        // created.
        NotificationCompat.Builder builder
                = new NotificationCompat.Builder(context, "myspin_notification_channel_sdk")
                .setContentTitle((CharSequence) context.getString(
                        R.string.notificationTitle,
                        context.getString(R.string.notificationTitleValue)))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notificationText)))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(resultPendingIntent)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel,
                        context.getString(R.string.notificationCloseAction),
                        LauncherRegistry.createPendingIntent(context));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        return builder.build();
    }
}
