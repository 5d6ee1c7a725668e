package com.bosch.myspin.keyboardlib;

import android.content.Context;

/**
 * Encapsulates settings for a routing setup. Provides a routing key and a list of gateways.
 *
 */
public class ListCloudServiceConfiguration extends CloudServiceConfiguration {

    /**
     * Creates a new configuration object with the given context.
     * @param context The Android context of the application.
     */
    
    public ListCloudServiceConfiguration(Context context) {
        super(context);

        // Settings must be a RoutingConfig, because setCustomerId and setSources cast to it.
        this.settings = new RoutingConfig();

    }

    /**
     * Creates a copy of the given configuration.
     *
     * @param resource The configuration to copy.
     */
    public ListCloudServiceConfiguration(ListCloudServiceConfiguration resource) {
        // Settings come from the source's copy(); the casts in this class require that result to
        // be a RoutingConfig.
        super(resource);
    }

  

    /**
     * Overriding of CloudServiceConfiguration's customer ID setter. Also sets the routing key of the settings
     * to the customer ID.
     *
     * @param routingKey The customer ID used as routing key.
     */
    @Override
    public void setCustomerId(String routingKey) {
        // Keeps the customer ID and the routing key equal; setting one without the other is not
        // offered.
        super.setCustomerId(routingKey);
        ((RoutingConfig)(this.settings)).setRoutingKey(routingKey);
    }

    /**
     * Sets the gateways the requests will be sent to.
     *
     */
   public void setSources(String[] sources) {
       ((RoutingConfig)this.settings).setGateways(sources);
   }

    @Override
    public CloudServiceConfiguration copy() {
        // Returns a ListCloudServiceConfiguration, so the routing settings come along in the copy.
        return new ListCloudServiceConfiguration(this);
    }

}
