package com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal;

import android.content.Context;
import android.content.SharedPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.bosch.myspin.keyboardlib.CloudService;

import java.util.Date;

/**
 * Simple task that stores the time of the last heartbeat of the SDK in the shared preferences.
 */
public class HeartbeatTask implements Runnable {
    private static final Logger log = LoggerFactory.getLogger("AnalyticsHeartbeat");
    private final CloudService service;

    /**
     * Creates a new instance
     *
     * @param service the service that publishes the heartbeat
     */
    public HeartbeatTask(CloudService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // While the service is not started nothing is written, so the stored value keeps the
            // time of the last started run.
            if (service.isStarted()) {
                SharedPreferences
                        .Editor editor = service.getContext().getSharedPreferences("com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsService", Context.MODE_PRIVATE).edit();
                // Wall-clock milliseconds since the epoch.
                editor.putLong("last_heart_beat", new Date().getTime());
                // commit writes synchronously on the calling thread.
                editor.commit();
            }
        } catch (RuntimeException e) {
            // Runtime failures are logged and not rethrown, so no exception leaves run().
            log.error(e.getMessage(), e);
        }
    }
}
