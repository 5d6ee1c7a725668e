/*
 * Creates the launcher's notification channels on Android O and later, either when this receiver
 * gets any broadcast or when createNotificationChannels is called directly. The SDK and music
 * channels are created on every such call, while the WLAN, news and vehicle finder channels depend
 * on provider and launcher settings. Below O no channel is created, but the music channel id is
 * still handed to WebAppStore.
 */
package com.bosch.myspin.disconnected.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.ProviderHolder;
import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.myspinui.WebAppStore;

/**
 * <code>BroadcastReceiver</code> to create the notification channels based on Android OS version and myspin launcher
 * config for 'Android Oreo and above'.
 */
public class NotificationChannelManager extends BroadcastReceiver {

    /**
     * The intent is not inspected, so every broadcast routed here runs the same channel creation.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        createNotificationChannels(context);
    }

    /**
     * Create all supported Notification {@link android.app.NotificationChannel}.
     *
     * @param context
     *         The context.
     */
    public static void createNotificationChannels(final Context context) {
        // NotificationChannel exists only from API 26, so older devices skip straight to the
        // WebAppStore call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing NotificationManager fails loudly; the exception leaves onReceive uncaught.
            if (notificationManager == null) {
                throw new IllegalStateException("NotificationManager is not available");
            }

            // sdk notification channel
            NotificationChannel sdkNotificationChannel = new NotificationChannel(
                "myspin_notification_channel_sdk",
                context.getString(R.string.SDK_CHANNEL_NAME),
                NotificationManager.IMPORTANCE_LOW);
            // Creating a channel whose id already exists does not reset its importance, so
            // repeated broadcasts do not override user changes.
            notificationManager.createNotificationChannel(sdkNotificationChannel);

            // wlan notification channel
            if (ProviderHolder.getProvider().isWlanP2pConnectivityEnabled()) {
                NotificationChannel wlanNotificationChannel = new NotificationChannel(
                    "myspin_notification_channel_wlan",
                    context.getString(R.string.WLAN_CHANNEL_NAME),
                    NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(wlanNotificationChannel);
            }

            // news notification channel
            if (LauncherRegistry.getInstance().getLauncher().getRegionType() == LauncherController.AvailabilityState.ENABLED) {
                // Same region test as GlobalFunctions.isNewsFeatureEnabled, so the news channel
                // exists only when that feature is on.
                NotificationChannel newsNotificationChannel = new NotificationChannel(
                        "myspin_notification_channel_news",
                        context.getString(R.string.NEWS_CHANNEL_NAME),
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(newsNotificationChannel);
            }

            // vehicle finder notification channel
            if (ProviderHolder.getProvider().isVehicleFinderEnabled()) {
                // Gated like AppPreferences.isVehicleNotification, which also requires the
                // provider to enable the vehicle finder.
                NotificationChannel vehicleDashboardNotificationChannel = new NotificationChannel(
                        "myspin_notification_channel_vehicle_finder",
                        context.getString(R.string.VEHICLE_DASHBOARD_CHANNEL_NAME),
                        NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(vehicleDashboardNotificationChannel);
            }

            // music web app notification channel
            NotificationChannel musicChannel = new NotificationChannel("myspin_notification_channel_music",
                            context.getString(R.string.MUSIC_CHANNEL_NAME),
                            NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(musicChannel);
        }
        // Runs on every call, on any SDK level, passing the same id the music channel uses.
        WebAppStore.setAppName("myspin_notification_channel_music");
    }
}
