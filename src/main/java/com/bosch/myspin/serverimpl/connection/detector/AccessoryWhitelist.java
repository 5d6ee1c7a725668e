/*
 * Holds a serializable list of accessory identification entries, each mapping an identification
 * key to its accepted values. The broadcast detector checks incoming announcements against these
 * entries, and an empty list accepts every accessory.
 */
package com.bosch.myspin.serverimpl.connection.detector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccessoryWhitelist implements Serializable {
    public enum IdentificationKey {MANUFACTURER, MODEL, VENDOR, VERSION}

    private List<Map<IdentificationKey, List<String>>> whitelist = new ArrayList<>();

    public void addIdentification(Map<IdentificationKey, List<String>> identification) {
        // Empty maps are dropped, so every stored entry has at least one key.
        if (!identification.isEmpty()) {
            whitelist.add(identification);
        }
    }

    public List<Map<IdentificationKey, List<String>>> getIdentifications() {
        return whitelist;
    }

    public boolean isEmpty() {
        return whitelist.isEmpty();
    }
}
