package com.bosch.myspin.keyboardlib;

import com.bosch.softtec.cloud.client.sdk.myspin.common.Region;

/**
 * Represents a Whitelist (Contains whitelist name, region).
 */
public class Whitelist {
    private String name;
    private Region region;

    /**
     * Constructor.
     * @param name name of the whitelist.
     * @param region region of the whitelist.
     */
    public Whitelist(String name, Region region) {
        // Checked here so every instance has a non-empty name and a non-null region. Neither field
        // is reassigned afterwards.
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("whitelistName must not be empty.");
        }

        if (region == null) {
            throw new IllegalArgumentException("Region must be provided.");
        }

        this.region = region;
        this.name = name;
    }

    /**
     * Getter for whitelist name.
     * @return name the name of the whitelist.
     */
    public String getName() {
        return name;
    }

    /**
     * Getter for whitelist region.
     * @return region
     */
    public Region getRegion() {
        return region;
    }
}
