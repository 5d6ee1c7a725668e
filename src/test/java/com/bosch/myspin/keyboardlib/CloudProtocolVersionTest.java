package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class CloudProtocolVersionTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    @Test
    public void unsupportedProtocolVersionReachesTheLaunchersReceiver() throws Exception {
        cloud.restartServer("versions", "4000-4999");
        Application context = RuntimeEnvironment.getApplication();
        final AtomicBoolean received = new AtomicBoolean();
        // Registered like the launcher controller registers its receiver.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.set(true);
            }
        }, new IntentFilter("com.bosch.softtec.cloud.client.sdk.myspin.ACTION_UNSUPPORTED_PROTOCOL_VERSION"));
        NewsFetcher news = LiveServiceFactory.getInstance(context).getService(NewsFetcher.class);

        assertEquals(NewsStatus.CLIENT_CONNECTION_ERROR, CloudTestSupport.fetchNews(news));

        for (int i = 0; i < 50 && !received.get(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(received.get());
        assertTrue(cloud.server.getLog().contains("unsupported version 3000"));
    }
}
