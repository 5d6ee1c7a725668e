package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudProtocolVersionTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    @Test
    public void unsupportedProtocolVersionIsBroadcast() throws Exception {
        cloud.restartServer("versions", "4000-4999");
        Application context = RuntimeEnvironment.getApplication();
        NewsFetcher news = LiveServiceFactory.getInstance(context).getService(NewsFetcher.class);

        assertEquals(NewsStatus.CLIENT_CONNECTION_ERROR, CloudTestSupport.fetchNews(news));

        ShadowLooper.idleMainLooper();
        boolean sent = false;
        List<Intent> intents = shadowOf(context).getBroadcastIntents();
        for (Intent intent : intents) {
            sent |= "com.bosch.softtec.cloud.client.sdk.myspin.ACTION_UNSUPPORTED_PROTOCOL_VERSION".equals(intent.getAction());
        }
        assertTrue(intents.toString(), sent);
        assertTrue(cloud.server.getLog().contains("unsupported version 3000"));
    }
}
