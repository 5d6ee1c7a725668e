/*
 * Checks that the first fetch registers the device once and stores its id, and that a restarted
 * cloud client opens its session with that stored id instead of registering again. The server log
 * is filtered by prefix to compare the first and last relevant entries. countStartingWith counts
 * entries with a given prefix.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudRegistrationTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    @Test
    public void firstStartRegistersAndLaterStartsReuseTheStoredCredentials() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NewsFetcher news = LiveServiceFactory.getInstance(context).getService(NewsFetcher.class);

        assertEquals(cloud.server.getLog().toString(), NewsStatus.CHANGES, CloudTestSupport.fetchNews(news));
        assertEquals(1, cloud.server.getRegisteredDeviceCount());
        // The client's preferences; key "1" holds the device id, which must start with "device-".
        SharedPreferences store = context.getSharedPreferences("com.bosch.softtec.cloud.client.core", Context.MODE_PRIVATE);
        String device = store.getString("1", null);
        assertTrue(device, device.startsWith("device-"));

        // A later start of the app's cloud client: the stored device credentials open the session.
        CloudService.createHosts().stop();
        CloudService.createHosts().start();
        CloudTestSupport.fetchNews(LiveServiceFactory.getInstance(context).getService(NewsFetcher.class));

        assertEquals(1, cloud.server.getRegisteredDeviceCount());
        List<String> sessions = new ArrayList<>();
        for (String entry : cloud.server.getLog()) {
            // Registration and session entries are kept in log order, so the first and the last
            // can be checked.
            if (entry.startsWith("session device-") || entry.startsWith("AUTOREG")) {
                sessions.add(entry);
            }
        }
        // The first entry is the registration under the stored id; the last is the restarted
        // client's session with that same id.
        assertEquals("AUTOREG " + device, sessions.get(0));
        assertEquals("session " + device, sessions.get(sessions.size() - 1));
        // Still only one registration across both starts.
        assertEquals(1, countStartingWith(cloud.server.getLog(), "AUTOREG"));
    }

    private static int countStartingWith(List<String> log, String prefix) {
        int count = 0;
        for (String entry : log) {
            if (entry.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }
}
