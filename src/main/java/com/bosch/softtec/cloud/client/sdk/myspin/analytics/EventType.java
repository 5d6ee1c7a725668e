/*
 * Seven constants that classify an analytics event by the subject it reports on.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.analytics;

/**
 * What an {@link AnalyticsEvent} is about.
 */
public enum EventType {
    APP_REGISTRATION,
    APP_VISIBILITY,
    CRASH,
    LAUNCHER_VISIBILITY,
    PROTOCOL_CONNECTION,
    USER_ACTION,
    VIEW
}
