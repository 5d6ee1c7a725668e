/*
 * Chooses which credentials a client presents: the configured pair, or, in persistent mode, a
 * registered pair kept in a key-value store. The constructor loads any stored pair.
 * storeCredentials saves a new pair, and clearCachedCredentials drops it, after which
 * needsRegistration reports that a new registration is due. Stored entries belong to the
 * configured username as owner.
 */
package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Map;

/**
 * Handles caching, storing and clearing credentials, if persistent.
 */
public class CredentialsHandler {
    private static final Logger    log     = LoggerFactory.getLogger("CredentialsHandler");

    private final Credentials      configuredCredentials;
    private final boolean          persistent;
    private Map<ConfigKey, String> deviceInfo;
    private final KeyValueStore    propertyStore;

    /**
     * Non-null only in persistent mode, after a stored pair for the matching owner was loaded or
     * storeCredentials ran.
     */
    private Credentials cachedCredentials;

    public CredentialsHandler(String username,
                              String password,
                              boolean persistent,
                              Map<ConfigKey, String> deviceInfo,
                              KeyValueStore propertyStore) {

        configuredCredentials = new Credentials(username, password);
        this.persistent = persistent;
        this.propertyStore = propertyStore;
        this.deviceInfo = deviceInfo;
        loadCredentials(persistent);
    }

    public CredentialsHandler(Credentials credentials,
                              boolean persistent,
                              Map<ConfigKey, String> deviceInfo,
                              KeyValueStore propertyStore) {
        this(credentials.getUsername(), credentials.getPassword(), persistent, deviceInfo, propertyStore);
    }

    public boolean isPersistent() {
        return persistent;
    }

    public boolean hasCachedCredentials() {
        // A non-persistent handler never reports cached credentials, even if the field were set.
        return isPersistent() && cachedCredentials != null;
    }

    public boolean needsRegistration() {
        return (isPersistent() && (cachedCredentials == null));
    }

    public Credentials getCurrentCredentials() {
        // Falls back to the configured pair whenever nothing is cached, including right after
        // clearCachedCredentials.
        return (hasCachedCredentials() ? this.cachedCredentials : this.configuredCredentials);
    }

    private void loadCredentials(boolean readPersistentCredentials) {
        cachedCredentials = null;

        if (readPersistentCredentials) {
            String[] credentials = readStoredCredentials();
            if (credentials != null) {
                String persistedOwnerUsername = credentials[0];
                String persistedUsername = credentials[1];
                String persistedPassword = credentials[2];

                // check for the correct owner
                if (persistedOwnerUsername.equals(configuredCredentials.getUsername())) {
                    // Example: with configured username "app", a stored owner "app" loads the
                    // stored pair. A stored owner "other" deletes all three entries and leaves the
                    // cache null, so needsRegistration becomes true.
                    this.cachedCredentials = new Credentials(persistedUsername, persistedPassword);
                } else {
                    // Remove credentials stored for another owner
                    deleteStoredCredentials();
                }
            }
        }
    }

    public synchronized void clearCachedCredentials() {
        if (hasCachedCredentials()) {
            this.cachedCredentials = null;
            deleteStoredCredentials();
        }
    }

    public synchronized void storeCredentials(Credentials credentials) {
        // Does nothing in non-persistent mode, so the cache stays empty there.
        if (isPersistent()) {
            writeCredentials(credentials);
            this.cachedCredentials = new Credentials(credentials.getUsername(), credentials.getPassword());
        }
    }

    private String[] readStoredCredentials() {
        // Keys "0", "1" and "2" hold the owner username, the registered username and the password;
        // a missing key yields null.
        String ownerUsername = propertyStore.getOrDefault(Integer.toString(0), null);
        String username = propertyStore.getOrDefault(Integer.toString(1), null);
        String password = propertyStore.getOrDefault(Integer.toString(2), null);

        // All three entries must exist. A partial set counts as nothing stored and is left in the
        // store.
        if (ownerUsername == null || username == null || password == null) {
            return null;
        } else {
            return new String[]{ownerUsername, username, password};
        }
    }

    private void writeCredentials(Credentials credentials) {
        // The owner written is always the configured username, which loadCredentials compares on
        // the next construction.
        propertyStore.put(Integer.toString(0), configuredCredentials.getUsername());
        propertyStore.put(Integer.toString(1), credentials.getUsername());
        propertyStore.put(Integer.toString(2), credentials.getPassword());
        propertyStore.commit();
    }

    private void deleteStoredCredentials() {
        propertyStore.remove(Integer.toString(0));
        propertyStore.remove(Integer.toString(1));
        propertyStore.remove(Integer.toString(2));
        propertyStore.commit();
    }

    public Map<ConfigKey, String> getDeviceInfo() {
        return deviceInfo;
    }
}
