/*
 * Receives every state the manager sets, with its reason, while the manager holds its listener
 * lock.
 */
package com.bosch.myspin.wlan;

public interface P2pStateListener {
    void onStateChanged(P2pState newState, P2pErrorCode errorCode);
}
