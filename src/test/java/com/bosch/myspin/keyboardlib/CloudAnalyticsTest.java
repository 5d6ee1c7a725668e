/*
 * Checks that the analytics uploader keeps a batch the server answered with an error and resends
 * it with the next batch. The test tracks an event, switches the stub server's analytics.status
 * setting, and then waits in awaitLog for the matching log entry. awaitLog keeps a cursor in seen,
 * so each expected entry must appear after the previous match.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsService;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsTracker;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.EventAction;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.EventType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CloudAnalyticsTest {

    @Rule
    public CloudTestSupport cloud = new CloudTestSupport();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Log index just past the last entry awaitLog matched. It is shared across calls so a repeated
     * text such as "status 0" is matched in order and not found again at an earlier position.
     */
    private int seen;

    @Test
    public void aBatchAnsweredWithAServerErrorIsKeptAndSentAgainWithTheNextOne() throws Exception {
        // Static field, set before the tracker is obtained; being static it also stays set for
        // later tests in the same JVM.
        AnalyticsService.scheduleDelay = 50;
        AnalyticsTracker tracker = LiveServiceFactory.getInstance(context).getService(AnalyticsTracker.class);

        cloud.setData("analytics.status", "500");
        tracker.track(event(EventType.VIEW, EventAction.SINGULAR, "view-1"));
        awaitLog("analytics 1 status 500");
        cloud.setData("analytics.status", "0");
        tracker.track(event(EventType.VIEW, EventAction.SINGULAR, "view-2"));
        // Two events in this batch: the kept view-1 is sent again together with view-2.
        awaitLog("analytics 2 status 0");
        // Deleted after the good answer: nothing is sent again.
        tracker.track(event(EventType.VIEW, EventAction.SINGULAR, "view-3"));
        awaitLog("analytics 1 status 0");
        assertEquals(2, cloud.server.getAnalyticsBatchCount());
    }

    private AnalyticsEvent event(EventType type, EventAction action, String group) {
        return new AnalyticsEvent("com.example.radio", "1.0", type, action, "2.5", null, group);
    }

    /** Network comes up (the uploader waits for it) until the stand-in has logged the entry. */
    private void awaitLog(String entry) throws InterruptedException {
        // The search starts at the cursor, so an entry logged before the previous match cannot
        // satisfy this call.
        int from = seen;
        for (int i = 0; i < 200; i++) {
            java.util.List<String> log = cloud.server.getLog();
            int at = log.subList(from, log.size()).indexOf(entry);
            if (at >= 0) {
                // indexOf on the sublist gives a position relative to from; adding from back, plus
                // one, moves the cursor past the match. Example: from 3 and at 1 give seen 5.
                seen = from + at + 1;
                return;
            }
            // No match yet, so a connectivity broadcast is sent and the main looper is idled to
            // let the uploader run. That gives up to 200 rounds of 50 ms, about 10 s, before
            // failing with the whole log.
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        throw new AssertionError(entry + " not in " + cloud.server.getLog());
    }
}
