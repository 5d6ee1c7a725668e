/*
 * Callbacks the manager's connect retry task invokes to stop a running discovery and when its
 * deadline passes.
 */
package com.bosch.myspin.wlan;

interface P2pConnectCallback {
    void stopDiscovery();

    void onTimeout();
}
