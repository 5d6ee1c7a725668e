/*
 * Stands in for the Wi-Fi Direct system service in the Robolectric tests that name it in
 * @Config(shadows). Discovery, stopping discovery and cancelling a connect never reach a
 * framework, and each answers with the listener's onSuccess on the calling thread before
 * returning. A null listener is simply skipped.
 */
package com.bosch.myspin.wlan;

import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays the phone's Wi-Fi Direct framework service for the calls Robolectric's WifiP2pManager
 * shadow leaves out (their real code needs the system service): peers and discovery answer
 * success at once and are counted.
 */
@Implements(WifiP2pManager.class)
public class ShadowWifiDirectFramework extends ShadowWifiP2pManager {

    static final AtomicInteger discoveries = new AtomicInteger();

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        discoveries.incrementAndGet();
        if (listener != null) {
            // Called directly rather than posted to a looper, so the caller gets the success
            // callback before its own discoverPeers call has returned.
            listener.onSuccess();
        }
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
