package com.bosch.myspin.keyboardlib;

/**
 * Settings for WhitelistService. validate() requires a non-empty key and a non-blank path, asset
 * identifier and android version. The no-argument constructor leaves all of these null, so
 * validate() rejects it. updateAllowed defaults to false, so fetch() refuses until
 * setUpdateAllowed(true) is called.
 */
public class WhitelistConfig implements ServiceSettings {

    private String androidVersion;

    private boolean updateAllowed;

    @Deprecated
    public WhitelistConfig() {}

    /**
     * @param storageKey the key for the whitelist storage
     * @param storagePath the path where everything of the whitelist should be stored
     * @param assetIdentifier the path to the integrated whitelist that lies in your assets
     * @param androidVersion the android version of the system
     */
    public WhitelistConfig(byte[] storageKey, String storagePath, String assetIdentifier, String androidVersion) {
        // The array is stored as given, not copied; getStorageKey returns the same array.
        this.storageKey = storageKey;
        this.storagePath = storagePath;
        this.assetIdentifier = assetIdentifier;
        this.androidVersion = androidVersion;
    }

    public boolean isUpdateAllowed() {
        return updateAllowed;
    }

    /**
     * Toggles whether an update to the whitelist shall be allowed or not.
     */
    public void setUpdateAllowed(boolean updateAllowed) {
        this.updateAllowed = updateAllowed;
    }

    private byte[] storageKey;

    public byte[] getStorageKey() {
        return storageKey;
    }

    private String storagePath;

    public String getStoragePath() {
        return storagePath;
    }

    private String assetIdentifier;

    public String getAssetIdentifier() {
        return assetIdentifier;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void validate() throws CloudConfigurationException {
        if (storageKey == null || storageKey.length == 0) {
            throw new CloudConfigurationException("The storage key must be provided.");
        }
        if (storagePath == null || storagePath.trim().isEmpty()) {
            throw new CloudConfigurationException("A storage path for the whitelist must be provided.");
        }
        if (assetIdentifier == null || assetIdentifier.trim().isEmpty()) {
            throw new CloudConfigurationException("An identifier for the asset of the integrated whitelist must be provided.");
        }
        if (androidVersion == null || androidVersion.trim().isEmpty()) {
            throw new CloudConfigurationException("The android version must be provided.");
        }
    }
}
