package com.bosch.myspin.disconnected.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.y;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.LauncherRegistry;

public class HomeNotification {
    public static Notification buildNotification(Context context) {
        // Tapping the notification starts an activity for the INTENT_LAUNCHER_HOME action.
        Intent intent = new Intent("com.bosch.myspin.INTENT_LAUNCHER_HOME");
        // With request code 0 and no flags, Android hands back the existing PendingIntent for an
        // equal intent instead of creating a new one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Posted on the "myspin_notification_channel_sdk" channel. The close action uses the
        // PendingIntent from LauncherRegistry.
        y.d builder
                = new y.d(context, "myspin_notification_channel_sdk")
                .a((CharSequence) context.getString(
                        R.string.notificationTitle,
                        context.getString(R.string.notificationTitleValue)))
                .a(new y.c().b(context.getString(R.string.notificationText)))
                .a(R.drawable.notification_icon)
                .a(resultPendingIntent)
                .a(android.R.drawable.ic_menu_close_clear_cancel,
                        context.getString(R.string.notificationCloseAction),
                        LauncherRegistry.createPendingIntent(context));
        builder.e(1);

        return builder.a();
    }
}
