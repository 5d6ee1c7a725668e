/*
 * Three constants that tag an analytics event as single, starting or stopping.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.analytics;

/**
 * Whether an {@link AnalyticsEvent} stands alone or starts or stops a span paired by its group.
 */
public enum EventAction {
    SINGULAR,
    START,
    STOP
}
