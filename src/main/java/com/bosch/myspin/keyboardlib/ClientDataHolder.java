package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

/**
 * Wrapper for the {@link Bundle } holding the client data keys
 */
public class ClientDataHolder {

    /**
     * Owned by this holder. getBundle hands out this same instance, so callers' edits skip
     * normalizeCompressionType.
     */
    private final Bundle data;
    public ClientDataHolder() {
        data = new Bundle();
    }

    /**
     * Clears the internal data holder
     */
    public void clear() {
        data.clear();
    }

    /**
     * Stores the client data into the internal {@link Bundle}
     *
     * @param bundle initial data
     */
    public void setData(final Bundle bundle) {
        // Cleared first so keys missing from the new bundle do not survive from earlier data.
        data.clear();
        data.putAll(bundle);
        normalizeCompressionType();
    }

    /**
     * Compatibility for the former provided standard client data compression type.
     * Replaces a compression type of 0 with 4.
     */
    private void normalizeCompressionType() {
        // An absent key stays absent. Only a present 0 becomes 4, and other values are kept.
        if (data.containsKey("com.bosch.myspin.clientdata.KEY_COMPRESSIONTYPE")) {
            int compressionType = data.getInt("com.bosch.myspin.clientdata.KEY_COMPRESSIONTYPE");
            compressionType = (compressionType == 0) ? 4 : compressionType;
            data.putInt("com.bosch.myspin.clientdata.KEY_COMPRESSIONTYPE", compressionType);
        }
    }

    /**
     * Indicates if internal value is valid.
     *
     * @return {@code true} if internal value contains data; {@code false} otherwise
     */
    public boolean hasData() {
        // True as soon as any key is present.
        return !data.isEmpty();
    }

    /**
     * Return a value associated with the screen height key
     *
     * @return value associated with the screen height key; {@code 0} if not exist;
     */
    public int getScreenHeight() {
        return data.getInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT", 0);
    }


    /**
     * Return a value associated with the screen width key
     *
     * @return value associated with the screen width key; {@code 0} if not exist;
     */
    public int getScreenWidth() {
        return data.getInt("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH", 0);
    }


    /**
     * Return a value associated with the physical height key
     *
     * @return value associated with the physical height key; {@code 0} if not exist;
     */
    public int getPhysicalHeight() {
        return data.getInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_HEIGHT", 0);
    }

    /**
     * Return a value associated with the physical width key
     *
     * @return value associated with the physical width key; {@code 0} if not exist;
     */
    public int getPhysicalWidth() {
        return data.getInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_WIDTH", 0);
    }

    /**
     * Returns a reference to the internal bundle
     *
     * @return internal Bundle holding the data
     */
    public Bundle getBundle() {
        return data;
    }

    /**
     * Return a value associated with the focus control capability key
     *
     * @return value associated with the focus control capability key; {@code 0} if not exist;
     */
    public int getFocusControlCapability() {
        return data.getInt("com.bosch.myspin.clientdata.KEY_FOCUS_CONTROL_CAPABILITY", 0);
    }

    /**
     * Returns a boolean value associated with the suggested {@code key}
     *
     * @param key the client data key
     * @return boolean value
     */
    public boolean getBoolean(String key) {
        // Returns false when the key is absent or not a boolean.
        return data.getBoolean(key, false);
    }
}
