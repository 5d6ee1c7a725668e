package com.bosch.myspin.keyboardlib;

/**
 * Default configuration without additional settings.
 *
 */
public class DefaultCloudServiceConfiguration extends CloudServiceConfiguration {

    /**
     * Creates a copy of the given configuration.
     *
     * @param resource The configuration to copy.
     */
    public DefaultCloudServiceConfiguration(DefaultCloudServiceConfiguration resource) {
        super(resource);
    }

    @Override
    public CloudServiceConfiguration copy() {
        // Going through the copy constructor keeps the runtime type
        // DefaultCloudServiceConfiguration.
        return new DefaultCloudServiceConfiguration(this);
    }

}
