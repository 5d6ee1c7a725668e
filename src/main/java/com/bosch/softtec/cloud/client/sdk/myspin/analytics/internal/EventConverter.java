package com.bosch.softtec.cloud.client.sdk.myspin.analytics.internal;

import com.bosch.myspin.keyboardlib.AppEventType;
import com.bosch.myspin.keyboardlib.ClientEvent;
import com.bosch.myspin.keyboardlib.ClientEvents;
import com.bosch.myspin.keyboardlib.LaunchMode;
import com.bosch.myspin.keyboardlib.TZonedTime;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEvent;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsEventProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the converter class. Converts a list of {@link AnalyticsEvent} to one {@link ClientEvents}.
 */
public class EventConverter {

    /**
     * Creates a {@link ClientEvents} from the given list of {@link AnalyticsEvent}'s.
     *
     * @param events List of {@link AnalyticsEvent}'s.
     * @return Returns the generated {@link ClientEvents} object.
     */
    public static ClientEvents convertEvents(List<AnalyticsEvent> events) {
        // The first event supplies the shared ids, so an empty list cannot be converted.
        if (events.isEmpty()) {
            throw new IllegalArgumentException("List of events is empty!");
        }
        ClientEvents clientEvents = new ClientEvents();
        // The first event fixes the app id, app version and SDK version. Any later mismatch
        // rejects the whole list instead of skipping that event. A null value here makes the
        // equals checks below throw NullPointerException.
        clientEvents.setAppID(events.get(0).getAppId());
        clientEvents.setAppVersion(events.get(0).getAppVersion());
        clientEvents.setSdkVersion(events.get(0).getSdkVersion());

        List<ClientEvent> cevents = new ArrayList<ClientEvent>();
        for (AnalyticsEvent e : events) {
            if (!clientEvents.getAppID().equals(e.getAppId())) {
                throw new IllegalArgumentException(
                        "List of events contains events with different App Ids!");
            }
            if (!clientEvents.getAppVersion().equals(e.getAppVersion())) {
                throw new IllegalArgumentException(
                        "List of events contains events with different App Versions!");
            }
            if (!clientEvents.getSdkVersion().equals(e.getSdkVersion())) {
                throw new IllegalArgumentException(
                        "List of events contains events with different SDK Versions!");
            }
            // Only an IllegalArgumentException drops a single event. Any other exception aborts
            // the whole conversion.
            try {
                cevents.add(convertEvent(e));
            } catch (IllegalArgumentException ex) {
                // Skip events that cannot be converted
            }
        }

        // When no event converts, setEvents is never called and the result carries no event list.
        if (!cevents.isEmpty()) {
            // Set all converted events.
            clientEvents.setEvents(cevents);
        }

        return clientEvents;
    }

    /**
     * Converts a {@link AnalyticsEvent} to a {@link ClientEvent} object.
     *
     * @param evEntity {@link AnalyticsEvent} object to be converted.
     * @return Converted {@link ClientEvent} object.
     * @throws IllegalArgumentException if the event type or action cannot be mapped
     */
    private static ClientEvent convertEvent(AnalyticsEvent evEntity)
            throws IllegalArgumentException {

        ClientEvent event = new ClientEvent();

        TZonedTime time = new TZonedTime(evEntity.getTimestamp());
        event.setTime(time);
        // Apply the stored creation offset to the event time.
        event.getTime().setOffset(evEntity.getCreatedOffset());

        // Both enums are mapped by constant name. A name missing in AppEventType or LaunchMode
        // makes valueOf throw IllegalArgumentException, and the event is skipped.
        event.setEventType(AppEventType.valueOf(evEntity.getEventType().name()));
        event.setLaunchMode(LaunchMode.valueOf(evEntity.getEventAction().name()));

        // Region and language must be non-null. A NullPointerException here is not caught and
        // aborts the whole list.
        event.setRegion(evEntity.getRegion().getIsoCode());
        event.setLanguage(evEntity.getLanguage().getIsoCode());
        event.setCloudSdkVersion(evEntity.getCloudSdkVersion());
        event.setLauncherId(evEntity.getLauncherId());
        event.setLauncherVersion(evEntity.getLauncherVersion());
        event.setGroupId(evEntity.getGroupId());
        if (evEntity.getParentGroupId() != null) {
            event.setParentGroupId(evEntity.getParentGroupId());
        }

        if (evEntity.getPayload() != null) {
            event.setPayload(evEntity.getPayload());
        }

        // Check if there is event data available for this event.
        Map<String, String> eventDataMap = new HashMap<String, String>();
        // Properties are set only when present. With duplicate keys, the last value wins.
        if (!evEntity.getProperties().isEmpty()) {
            for (AnalyticsEventProperty ded : evEntity.getProperties()) {
                eventDataMap.put(ded.getKey(), ded.getValue());
            }
            event.setProperties(eventDataMap);
        }

        return event;
    }
}
