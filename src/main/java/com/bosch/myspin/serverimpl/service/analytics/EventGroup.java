/*
 * Parcelled by name like EventAction; AnalyticsEventDataClient registers one rule for each group.
 */
package com.bosch.myspin.serverimpl.service.analytics;

/**
 * Group of an analytics event, from the outermost (the protocol connection) to the innermost (an app on screen).
 */
public enum EventGroup {
    PROTOCOL_CONNECTION,
    APP_REGISTRATION,
    APP_VISIBILITY
}
