/*
 * Holds the settings AnalyticsService reads when it is attached: whether tracking is on, the
 * region sent with every request, an optional event tracked once at attach time, and whether open
 * events are closed on start. validate() is called by the service constructor and rejects a
 * missing region.
 */
package com.bosch.softtec.cloud.client.sdk.myspin.analytics;

import com.bosch.myspin.keyboardlib.CloudConfigurationException;
import com.bosch.myspin.keyboardlib.ServiceSettings;
import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;

public class AnalyticsConfig implements ServiceSettings {

    private boolean enabled;
    private Region region;
    private AnalyticsEvent event;
    /**
     * Defaults to 10. The service uses it as the fixed delay, in seconds, between heartbeat runs.
     */
    private int maxEvents = 10;
    private boolean cleanupEnabled = true;

    public AnalyticsConfig(boolean enabled, Region region) {
        this.enabled = enabled;
        this.region = region;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AnalyticsEvent getEvent() {
        return event;
    }

    public void setEvent(AnalyticsEvent event) {
        this.event = event;
    }

    public int getMaxEvents() {
        return maxEvents;
    }

    public boolean isCleanupEnabled() {
        return cleanupEnabled;
    }

    public void setCleanupEnabled(boolean cleanupEnabled) {
        this.cleanupEnabled = cleanupEnabled;
    }

    public Region getRegion() {
        return region;
    }

    public void validate() throws CloudConfigurationException {
        if (region == null) {
            throw new CloudConfigurationException("A region must be provided.");
        }
    }

}
