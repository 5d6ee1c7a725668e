package com.bosch.myspin.serversdk;

import android.os.Bundle;

/**
 * A listener for receiving bundle updates.
 */
public interface BundleListener {

    /**
     * Called whenever the app receives a bundle update.
     *
     * @param bundle bundle received.
     */
    void onBundleReceived(Bundle bundle);
}
