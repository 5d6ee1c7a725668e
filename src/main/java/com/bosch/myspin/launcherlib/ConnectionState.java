package com.bosch.myspin.launcherlib;

/**
 * Possible connection states of Launcher
 */
public enum ConnectionState {

    /**
     * Launcher is connected
     */
    CONNECTED,

    /**
     * Launcher is establishing the connection
     */
    CONNECTING,

    /**
     * Launcher is disconnected
     */
    DISCONNECTED

}
