package com.bosch.myspin.htmlcontainer;

import android.location.Location;

/**
 * Interface for the callbacks if Javascript requires data from the body app.
 */
public interface JavascriptInterfaceCallback {
    /**
     * Called when the current WebView shall be reloaded.
     */
    void onReload();

    /**
     * Returns the last know location.
     * @return the last know location
     */
    Location getLastKnownLocation();
}
