/*
 * Adds a single provider endpoint in host:port form to the shared connection settings, with its
 * own copy and stricter validation.
 */
package com.bosch.myspin.keyboardlib;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Used to hold the provider information.
 */
public class ProviderConfig extends ConnectionConfig {

    private String provider;

    public ProviderConfig() {
    }

    public ProviderConfig(ProviderConfig cfg) {
        super(cfg);
        this.provider = cfg.getProvider();
    }

    @Override
    public ConnectionConfig copy() {
        return new ProviderConfig(this);
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public void validate() throws CloudConfigException {
        super.validate();
        if (provider == null || provider.isEmpty()) {
            throw new CloudConfigException("Missing or empty provider.");
        }
        try {
            // Adding a scheme lets the URI parser check the provider's syntax; a parse failure
            // becomes a CloudConfigException that carries the parser's message.
            new URI("lsp://" + provider);
        } catch (URISyntaxException e) {
            throw new CloudConfigException(e.getMessage(), e);
        }
    }
}
