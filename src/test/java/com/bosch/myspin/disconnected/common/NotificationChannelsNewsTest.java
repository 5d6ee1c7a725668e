/*
 * Checks that the manifest registers exactly one receiver for locale changes and that it is
 * NotificationChannelManager. It then checks that delivering such a broadcast to a new instance
 * creates the news, vehicle finder, SDK and music channels with the expected importance. Cloud
 * news is switched on first, so the news channel is checked with that preference set.
 */
package com.bosch.myspin.disconnected.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.bosch.myspin.launcherlib.internal.LauncherPreferences;

import org.junit.Test;

import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelsNewsTest {

    @Test
    public void newsAndVehicleFinderChannelsExistAndAreMadeAgainOnLocaleChange() {
        Context context = RuntimeEnvironment.getApplication();
        LauncherPreferences.getInstance(context).setCloudNewsEnabled(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The manifest routes locale changes to the manager, which (re)creates the channels.
        List<ResolveInfo> receivers = context.getPackageManager()
                .queryBroadcastReceivers(new Intent(Intent.ACTION_LOCALE_CHANGED), 0);
        assertEquals(1, receivers.size());
        assertEquals(NotificationChannelManager.class.getName(), receivers.get(0).activityInfo.name);
        // Calling onReceive directly runs the receiver's code without sending a real broadcast.
        new NotificationChannelManager().onReceive(context, new Intent(Intent.ACTION_LOCALE_CHANGED));

        NotificationChannel news = manager.getNotificationChannel("myspin_notification_channel_news");
        assertNotNull(news);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, news.getImportance());
        // Compared through toString because getName returns a CharSequence.
        assertEquals("News", news.getName().toString());
        NotificationChannel finder = manager.getNotificationChannel("myspin_notification_channel_vehicle_finder");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, finder.getImportance());
        // The SDK channel is low importance, unlike the news and vehicle finder channels.
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                manager.getNotificationChannel("myspin_notification_channel_sdk").getImportance());
        assertNotNull(manager.getNotificationChannel("myspin_notification_channel_music"));
    }
}
