/*
 * Declares the single call that passes one AnalyticsEvent on to the transmitter.
 */
package com.bosch.myspin.launcherlib.internal.cloud.analytics;

/**
 * Local binder of {@link AnalyticsTransmitterService}: the launcher hands its events to the service
 * through it.
 */
public interface AnalyticsTransmitterBinder {

    void transmit(AnalyticsEvent event);
}
