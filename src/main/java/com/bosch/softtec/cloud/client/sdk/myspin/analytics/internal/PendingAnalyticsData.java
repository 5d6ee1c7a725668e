package com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal;

import com.bosch.myspin.keyboardlib.AnalyticsRequest;
import com.bosch.myspin.keyboardlib.ClientEvents;

import java.util.Locale;
import java.util.Set;

/**
 * Container class for pending analytics data, containing a state to request from the backend, and the
 * database ids of the contained events.
 */
public class PendingAnalyticsData {
    /**
     * Data contained in this Container.
     */
    private AnalyticsRequest data;
    /**
     * The database ids of this container.
     */
    private Set<Long> eventIds;

    /**
     * Creates a new instance
     *
     * @param requestData the request data
     * @param eventIds    the database ids of the contained events
     */
    public PendingAnalyticsData(AnalyticsRequest requestData, Set<Long> eventIds) {
        // Both references are stored as given, without copying.
        this.data = requestData;
        this.eventIds = eventIds;
    }

    /**
     * @return the requestData
     */
    public AnalyticsRequest getData() {
        return data;
    }

    /**
     * @return the data ids
     */
    public Set<Long> getEventIds() {
        return eventIds;
    }

    @Override
    public String toString() {
        // Counts the converted events across all ClientEvents. This count can differ from the
        // number of ids, which the uploader logs as a warning.
        int size = 0;
        if (data != null && data.getClientEvents() != null) {
            for (ClientEvents i : data.getClientEvents()) {
                size += i.getEventsSize();
            }
        }
        // Locale.US keeps the number formatting independent of the device locale.
        return String.format(Locale.US, "PendingAnalyticsData[events=%s, id(s)=%s]", size, eventIds);
    }
}
