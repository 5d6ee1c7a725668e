package com.bosch.myspin.keyboardlib;

import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;

/**
 * Settings needed for the {@link NewsService}.
 *
 */
public class NewsSettings implements ServiceSettings {

    private String storagePath;
    private Region region;

    /**
     * Create the settings with a storage path and a region.
     *
     * @param storagePath File path where the news data should be stored.
     * @param region Region that will be used for the news message query.
     */
    public NewsSettings(final String storagePath, final Region region) {
        // Nothing is checked here; NewsService calls validate before using the settings.
        this.storagePath = storagePath;
        this.region = region;
    }

    /**
     * @return the news storage path.
     */
    public String getStoragePath() {
        return storagePath;
    }

    /**
     *
     * @return the region set for the settings.
     */
    public Region getRegion() {
        return region;
    }

    /**
     * Validates the settings for their completeness and correctness.
     *
     * @throws CloudConfigurationException If some parameter is not valid.
     */
    public void validate() throws CloudConfigurationException {
        // A path of blanks is rejected like an empty one. The path is checked before the region,
        // so only the first problem is reported.
        if (storagePath == null || storagePath.trim().isEmpty()) {
            throw new CloudConfigurationException("A storage path for the news must be provided.");
        } else if (region == null) {
            throw new CloudConfigurationException("A region must be provided.");
        }
    }

}
