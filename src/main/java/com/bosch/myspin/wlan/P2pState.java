/*
 * States reported to listeners; a current TIMEOUT keeps a later disconnect broadcast from
 * reporting DISCONNECTED.
 */
package com.bosch.myspin.wlan;

public enum P2pState {

    DISCOVERING,
    CONNECTING,
    GROUP_CREATED,
    CONNECTED,
    DISCONNECTED,
    DISABLED,
    ERROR,
    TIMEOUT

}
