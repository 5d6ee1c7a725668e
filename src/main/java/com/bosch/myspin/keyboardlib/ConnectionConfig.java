/*
 * Holds the credentials, flags, key store and extra properties that both connection configurations
 * share. The copy constructor duplicates these fields for the subclasses' copy methods. validate
 * checks that each required value is present before the service accepts the config.
 */
package com.bosch.myspin.keyboardlib;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to holds credentials and connection data.
 */
public abstract class ConnectionConfig {

    private String username;
    private String password;
    /**
     * Boxed so that an unset value stays null and validate can report it; the boolean getters
     * unbox it and throw NullPointerException while it is null.
     */
    private Boolean genericUser;
    private Boolean communicationEnabled;
    private KeyStore keyStore;
    private Map<ConfigKey, String> properties;

    public ConnectionConfig() {
        this.properties = new HashMap<ConfigKey, String>();
    }

    public ConnectionConfig(ConnectionConfig other) {
        this.username = other.getUsername();
        this.password = other.getPassword();
        this.genericUser = other.genericUser;
        this.communicationEnabled = other.communicationEnabled;
        // The copy shares the same KeyStore object; only the properties map gets a new instance.
        this.keyStore = other.getKeyStore();
        // A null properties map, possible after setProperties(null), stays null in the copy
        // instead of becoming empty.
        if (other.properties != null) {
            this.properties = new HashMap<ConfigKey, String>();
            for (Map.Entry<ConfigKey, String> entry : other.getProperties().entrySet()) {
                this.properties.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isGenericUser() {
        return genericUser;
    }

    public void setGenericUser(boolean genericUser) {
        this.genericUser = genericUser;
    }

    public boolean isCommunicationEnabled() {
        return communicationEnabled;
    }

    public void setCommunicationEnabled(boolean communicationEnabled) {
        this.communicationEnabled = communicationEnabled;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public Map<ConfigKey, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<ConfigKey, String> properties) {
        this.properties = properties;
    }

    public void validate() throws CloudConfigException {
        if (username == null || username.isEmpty()) {
            throw new CloudConfigException("Missing or empty username.");
        }
        if (password == null || password.isEmpty()) {
            throw new CloudConfigException("Missing or empty password.");
        }
        if (genericUser == null) {
            throw new CloudConfigException("isGenericUser not specified.");
        }
        if (communicationEnabled == null) {
            throw new CloudConfigException("communicationEnabled not specified.");
        }

        try {
            if (keyStore != null) {
                // A key store passes only when it has at least one entry; size throws
                // KeyStoreException for a store that was never loaded, and that case gets the same
                // message as a missing store.
                if (keyStore.size() != 0) {
                    return;
                }
            }
            throw new CloudConfigException("Missing or empty keystore.");
        } catch (KeyStoreException e) {
            throw new CloudConfigException("Missing or empty keystore.");
        }
    }

    /**
     * The configured (generic) user, also the application id the device id is derived from.
     */
    public String getConfigValue() {
        // Reads the same field as getUsername, so this setter and setUsername overwrite each
        // other.
        return username;
    }

    public void setConfigValue(String configValue) {
        this.username = configValue;
    }

    /**
     * Must return an instance of the same subclass, because AbstractConnectionService keeps only
     * the copy and checks its type.
     */
    public abstract ConnectionConfig copy();

}
