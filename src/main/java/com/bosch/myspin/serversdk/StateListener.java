package com.bosch.myspin.serversdk;

/**
 * Listener interface for subscribing to the different connection states of the mySpin service.
 */
public interface StateListener {

    /**
     * Called whenever the connection state has changed.
     *
     * @param state current connection state
     */
    void onStateChanged(int state);
}
