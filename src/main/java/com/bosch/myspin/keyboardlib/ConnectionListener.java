/*
 * Callbacks for connection state changes and received WLAN peer details.
 */
package com.bosch.myspin.keyboardlib;

import java.util.Map;

public interface ConnectionListener {

    void onStateChanged(ConnectionState state);

    void onWlanPeerInfoReceived(Map<String, String> wlanPeerInfo);
}
