/*
 * Reasons delivered with each state change; NO_ERROR accompanies every change made through
 * setState.
 */
package com.bosch.myspin.wlan;

public enum P2pErrorCode {
    NO_ERROR,
    DISCOVERY_NOT_STARTED,
    WRONG_PEER,
    CONNECT_ERROR,
    ADAPTER_BUSY
}
