/*
 * Checks that when the stub server accepts only versions 4000-4999, a news fetch fails with a
 * connection error. The launcher's ErrorListener must then receive exactly one
 * CLOUD_SERVICE_COMPATIBILITY status. The listener records only statuses and ignores its other
 * callbacks. The launcher is started with it before the fetch, and the test waits for a status
 * before attaching the activity.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bosch.myspin.launcherlib.LauncherController.ErrorListener;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.internal.LauncherController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudProtocolVersionTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    @Test
    public void unsupportedProtocolVersionReachesTheLaunchersReceiver() throws Exception {
        // The server is restarted so the narrowed range is in place before any client connects.
        cloud.restartServer("versions", "4000-4999");
        Application context = RuntimeEnvironment.getApplication();
        final List<ErrorListener.StatusCode> statuses = new ArrayList<>();
        LauncherController launcher = (LauncherController) LauncherRegistry.getInstance().getLauncher();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        launcher.start(activity, new ErrorListener() {
            @Override
            public void onResult(boolean result) {
            }

            @Override
            public void onError(Throwable error) {
            }

            @Override
            public void onStatus(StatusCode status) {
                statuses.add(status);
            }

            @Override
            public void onMessage(String message) {
            }
        });
        NewsFetcher news = LiveServiceFactory.getInstance(context).getService(NewsFetcher.class);

        assertEquals(NewsStatus.CLIENT_CONNECTION_ERROR, CloudTestSupport.fetchNews(news));

        // Up to 50 rounds of 20 ms, each idling the main looper so queued main-thread work, such
        // as the status delivery, can run.
        for (int i = 0; i < 50 && statuses.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        launcher.attach(activity);
        // Comparing the list's string form pins both the single delivery and its value.
        assertEquals("[CLOUD_SERVICE_COMPATIBILITY]", statuses.toString());
        // The server logs the client's version 3000 as unsupported.
        assertTrue(cloud.server.getLog().contains("unsupported version 3000"));
    }
}
