package com.bosch.myspin.keyboardlib;

import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsConfig;
import com.bosch.softtec.cloud.client.sdk.myspin.analytics.AnalyticsService;

/**
 * A factory to create adapter objects from the {@link ServiceSettings} classes.
 */
public class ConfigAdapterFactory {

    /**
     * Creates an {@link AbstractLiveService} from a given config object.
     * @param config The configuration object.
     * @return An adapter that uses the settings of the configuration.
     * @throws CloudConfigurationException Thrown if the adapter cannot be created from the configuration.
     */
    public AbstractLiveService createAdapter(final ServiceSettings config)
            throws CloudConfigurationException {
        // Picks the adapter by the config's runtime type. The first matching instanceof wins, so
        // keep a subtype ahead of its supertype. A null or unknown config throws
        // IllegalArgumentException, not CloudConfigurationException.
        AbstractLiveService adapter;

        if (config instanceof WhitelistConfig) {
            adapter = new WhitelistService((WhitelistConfig) config);

        } else if (config instanceof NewsSettings) {
            adapter = new NewsService((NewsSettings) config);

        } else if (config instanceof AnalyticsConfig) {
            adapter = new AnalyticsService((AnalyticsConfig) config);

        } else {
            throw new IllegalArgumentException("Unknown config type "
                    + (config == null ? null : config.getClass()));
        }
        return adapter;
    }

}
