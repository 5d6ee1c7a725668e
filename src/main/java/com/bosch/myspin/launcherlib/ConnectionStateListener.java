package com.bosch.myspin.launcherlib;

/**
 * Callback interface for changes of the {@link ConnectionState}.
 */
public interface ConnectionStateListener {

    /**
     *
     * @param connectionState the new connection state. See {@link ConnectionState}.
     *
     */
    void onConnectionStateChanged(ConnectionState connectionState);

}
