/*
 * Adds a routing key and a list of gateway endpoints to the shared settings; the connection
 * service turns each gateway into a host and uses the routing key as the gateway name.
 */
package com.bosch.myspin.keyboardlib;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;

/**
 * Used to holds routing information.
 */
public class RoutingConfig extends ConnectionConfig {

    private String routingKey;
    private String[] gateways;

    public RoutingConfig() {
    }

    public RoutingConfig(RoutingConfig cfg) {
        super(cfg);
        this.routingKey = cfg.getRoutingKey();
        // The array is copied so that later edits to the source's array do not change the copy; a
        // source whose gateways are null throws NullPointerException here.
        this.gateways = Arrays.copyOf(cfg.getGateways(), cfg.getGateways().length);
    }

    @Override
    public ConnectionConfig copy() {
        return new RoutingConfig(this);
    }

    public String getRoutingKey() {
        return routingKey;
    }

    public void setRoutingKey(String routingKey) {
        this.routingKey = routingKey;
    }

    public String[] getGateways() {
        return gateways;
    }

    public void setGateways(String[] gateways) {
        this.gateways = gateways;
    }

    @Override
    public void validate() throws CloudConfigException {
        super.validate();
        if (routingKey == null || routingKey.isEmpty()) {
            throw new CloudConfigException("Missing or empty routing key.");
        }
        if (gateways == null || gateways.length == 0) {
            throw new CloudConfigException("Missing or empty gateway list.");
        }
        // Each gateway gets a scheme prefix and a URI syntax check, and the first bad entry ends
        // validation with its parser message.
        for (String gateway : gateways) {
            try {
                new URI("lsg://" + gateway);
            } catch (URISyntaxException e) {
                throw new CloudConfigException(e.getMessage(), e);
            }
        }
    }

}
