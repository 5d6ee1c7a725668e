/*
 * Connection phases reported to listeners, from disabled or unpaired through connected.
 */
package com.bosch.myspin.keyboardlib;

public enum ConnectionState {
    CONNECTED, CONNECTING, DISCONNECTED, DISABLED, NOT_PAIRED
}
