package com.bosch.myspin.disconnected.launcher.settings;

/**
 * Callback to notify the main fragment about changed settings.
 */
interface SettingsCallback {
    /**
     * Called after a setting was saved, so the listener can rebuild its entries.
     */
    void onSettingsChanged();
}
