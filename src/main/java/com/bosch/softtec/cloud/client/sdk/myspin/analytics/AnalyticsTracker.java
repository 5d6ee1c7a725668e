package com.bosch.softtec.cloud.client.sdk.myspin.analytics;

import com.bosch.myspin.keyboardlib.LiveService;

/**
 * Entry point for recording events. AnalyticsService ignores null events and ignores all events
 * when disabled.
 */
public interface AnalyticsTracker extends LiveService {

    /**
     * Saves an analytics event to the persistence store.
     *
     * @param analyticsEvent the analytics event
     */
    void track(AnalyticsEvent analyticsEvent) throws IllegalStateException;
}
