/*
 * Holds the events chosen for one upload batch, together with the SDK version, app id and app
 * version of the bucket they came from.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal;

import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Event groups contain a collection of events which should be sent to the
 * backend in one call.
 *
 */
public class EventGroup {
    private List<AnalyticsEvent> events = new ArrayList<AnalyticsEvent>();
    private String sdkVersion;
    private String appId;
    private String appVersion;

    public Set<Long> getEventIds() {
        // Builds a new set on each call, so changing the returned set does not affect the events
        // list.
        Set<Long> ids = new HashSet<Long>();
        for (AnalyticsEvent evt : events) {
            ids.add(evt.getEventId());
        }
        return ids;
    }

    public void setSdkVersion(String version) {
        sdkVersion = version;
    }

    public void setAppId(String id) {
        appId = id;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    /**
     * Returns the live list; callers add to it and remove from it directly.
     */
    public List<AnalyticsEvent> getEvents() {
        return events;
    }
}
