package com.bosch.myspin.keyboardlib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

/**
 * Configuration holding the connection settings, the key store and the client identification.
 *
 */
public abstract class CloudServiceConfiguration {
    private static final Logger logger = LoggerFactory.getLogger("CloudServiceConfiguration");
    protected ConnectionConfig settings;
    private Context context;
    private String customerId;
    private String launcherId;
    private String launcherVersion;
    private int keyStoreResourceId;
    private String keyStorePassword;

    /**
     * Creates a copy of the given configuration.
     *
     * @param configuration The configuration to copy.
     */
    public CloudServiceConfiguration(CloudServiceConfiguration configuration) {
        // The settings are taken through copy() instead of being shared, while the context is
        // passed on as is.
        this.settings = configuration.getSettings().copy();
        this.context = configuration.getContext();
        this.customerId = configuration.getCustomerId();
        this.launcherId = configuration.launcherId;
        this.launcherVersion = configuration.launcherVersion;
        // This object's password is still null here, so the check in setKeyStore holds and the key
        // store is loaded again into the copied settings. The source's password must not be null.
        setKeyStore(configuration.getKeyStoreResourceId(), configuration.getKeyStorePassword());
    }

    /**
     * Creates a new configuration object with the given context.
     *
     * @param context The Android context of the application.
     */
    public CloudServiceConfiguration(Context context) {
        // Only the context is set; settings stays null. A subclass using this constructor must
        // assign settings, since almost every other method dereferences it.
        this.context = context;
    }

    /**
     * @return The value held by the settings.
     */
    public String getConfigValue() {
        return settings.getConfigValue();
    }

    /**
     * @param password The password passed to the settings.
     */
    public void setConfigName(String password) {
        // The argument is stored as the settings' password.
        settings.setPassword(password);
    }

    /**
     * @param value The value passed to the settings.
     */
    public void setConfigValue(String value) {
        settings.setConfigValue(value);
    }

    /**
     * @param genericUser The generic user flag of the settings.
     */
    public void setConfigFlag(boolean genericUser) {
        settings.setGenericUser(genericUser);
    }

    /**
     * @param communicationEnabled The communication flag of the settings.
     */
    public void setConfigOption(boolean communicationEnabled) {
        settings.setCommunicationEnabled(communicationEnabled);
    }
    /**
     * @return The device properties held by the settings.
     */
    public Map<DeviceProperty, String> getOsProperties() {

        // A new map is built on every call, so changes to it reach the settings only through
        // setOsProperties.
        Map<DeviceProperty, String> properties = new HashMap<>();
        
        Map<ConfigKey, String> userCredentials = settings.getProperties();

        for (Map.Entry<ConfigKey, String> entry : userCredentials.entrySet()) {
            // The two enums are matched by constant name. A ConfigKey with no DeviceProperty
            // of the same name makes valueOf throw IllegalArgumentException.
            properties.put(DeviceProperty.valueOf(entry.getKey().name()), entry.getValue());
        }

        return properties;
    }

    /**
     * @param properties The device properties to store in the settings.
     */
    public void setOsProperties(Map<DeviceProperty, String> properties) {
        
        // A null key in the given map makes name() throw, and a name missing from ConfigKey
        // makes valueOf throw.
        Map<ConfigKey, String> userCredentials = new HashMap<>();
        
        for (Map.Entry<DeviceProperty, String> entry : properties.entrySet()) {
            userCredentials.put(ConfigKey.valueOf(entry.getKey().name()), entry.getValue());
        }
        
        // Replaces the settings' whole property map instead of merging into it.
        settings.setProperties(userCredentials);
        
    }

   
    /**
     * @return The settings held inside this configuration.
     */
    public ConnectionConfig getSettings() {
        return settings;
    }

    /**
     * @return the keyStoreResourceId
     */
    public int getKeyStoreResourceId() {
        return keyStoreResourceId;
    }

    /**
     * @return the keyStorePassword
     */
    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    /**
     * Loads the keystore from the given raw resource into the settings, if resource or password changed.
     *
     * @param keyStoreResourceId The id of the raw resource containing the BKS keystore.
     * @param keyStorePassword   The password that protects the keystore.
     */
    public void setKeyStore(int keyStoreResourceId, String keyStorePassword) {
        // Reloads only when the id or the password differs; the same pair again leaves the loaded
        // store alone. The password must not be null.
        if (this.keyStoreResourceId != keyStoreResourceId
                || !keyStorePassword.equals(this.keyStorePassword)) {
            this.keyStorePassword = keyStorePassword;
            this.keyStoreResourceId = keyStoreResourceId;
            // loadKeyStore returns null on any failure, and that null is then stored in the
            // settings.
            settings.setKeyStore(loadKeyStore());
        }
    }

    /**
     * @return The customer ID.
     */
    public String getCustomerId() {
        return customerId;
    }

    /**
     * @param customerId The customers ID.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * @return The launcher ID.
     */
    public String getLauncherId() {
        return launcherId;
    }

    /**
     * @param launcherId The launchers ID.
     */
    public void setLauncherId(String launcherId) {
        this.launcherId = launcherId;
    }

    /**
     * @return The launcher version.
     */
    public String getLauncherVersion() {
        return launcherVersion;
    }

    /**
     * @param launcherVersion The launchers version.
     */
    public void setLauncherVersion(String launcherVersion) {
        this.launcherVersion = launcherVersion;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * Creates a new keystore from the specified resource
     *
     * @return the new keystore or null if an error occured
     */
    protected KeyStore loadKeyStore() {
        try {
            // The raw resource must hold a key store in BKS format.
            KeyStore keyStore = KeyStore.getInstance("bks");
            keyStore.load(context.getResources().openRawResource(keyStoreResourceId),
                    this.keyStorePassword.toCharArray());
            return keyStore;
        } catch (KeyStoreException e) {
            logger.error("KeyStore exception: {}", e.getLocalizedMessage());
        } catch (NoSuchAlgorithmException e) {
            logger.error("No such algorithm exception {}", e.getLocalizedMessage());
        } catch (CertificateException e) {
            logger.error("Certificate exception {}", e.getLocalizedMessage());
        } catch (IOException e) {
            logger.error("IO exception {}", e.getLocalizedMessage());
        }
        // All load failures are logged and end here, so callers get null instead of an exception.
        return null;
    }

    /**
     * Validates this configuration object. Missing device properties are filled in, the settings are
     * validated and context, customer ID, launcher ID and launcher version must be set.
     *
     * @throws CloudConfigurationException If the this configuration is not valid.
     */
    public void validate() throws CloudConfigurationException {

        // Only keys that are absent are filled in; values already set by the caller are kept.
        Map<DeviceProperty, String> properties = getOsProperties();

        if (!properties.containsKey(DeviceProperty.OS_TYPE)) {
            properties.put(DeviceProperty.OS_TYPE, "Android");
        }
        if (!properties.containsKey(DeviceProperty.OS_VERSION)) {
            properties.put(DeviceProperty.OS_VERSION, Build.VERSION.RELEASE);
        }
        if (!properties.containsKey(DeviceProperty.DEVICE_MODEL)) {
            properties.put(DeviceProperty.DEVICE_MODEL, DeviceIdentity.getModel());
        }
        if (!properties.containsKey(DeviceProperty.DEVICE_MANUFACTURER)) {
            properties.put(DeviceProperty.DEVICE_MANUFACTURER, DeviceIdentity.getManufacturer());
        }
        // Written back before settings.validate so the settings are checked with the filled-in
        // device properties.
        setOsProperties(properties);

        try {
            settings.validate();
        } catch (CloudConfigException e) {
            // Setting errors are rewrapped so validate throws only CloudConfigurationException.
            throw new CloudConfigurationException(e);
        }

        // Checks run in order and stop at the first failure, so only one problem is reported per
        // call.
        if (context == null) {
            throw new CloudConfigurationException("Context has to be set.");
        }

        if (customerId == null || customerId.isEmpty()) {
            throw new CloudConfigurationException("Missing or empty customer ID.");
        }

        if (launcherId == null || launcherId.isEmpty()) {
            throw new CloudConfigurationException("Missing or empty launcher ID.");
        }

        if (launcherVersion == null || launcherVersion.isEmpty()) {
            throw new CloudConfigurationException("Missing or empty launcher version.");
        }
    }

   
    /**
     * Each subclass returns its own type so the copy keeps the concrete settings.
     */
    public abstract CloudServiceConfiguration copy();
}
