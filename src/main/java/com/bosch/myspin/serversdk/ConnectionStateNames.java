package com.bosch.myspin.serversdk;

/**
 * Utility class for logging. Provides human-readable state descriptions
 * instead of numbers.
 */
public class ConnectionStateNames {

    /** No connection, nothing in progress. */
    public static final int STATE_IDLE = 0;
    /** A connection to the head unit is being set up. */
    public static final int STATE_TRY_CONNECT = 2;
    /** Protocol connected and service configured: the session runs. */
    public static final int STATE_CONNECTED = 3;
    /** The head unit's protocol is connected, the service is not configured yet. */
    public static final int STATE_PROTOCOL_CONNECTED = 4;
    /** The service is configured, the head unit's protocol is not connected yet. */
    public static final int STATE_SERVICE_STARTED = 5;

    /**
     * Get human-readable state name by the given number.
     *
     * @param state connection state
     * @return connection state as a String
     */
    public static String getStateName(final int state) {
        String result;
        // Only 0, 2, 3, 4 and 5 have names; 1, negatives and any other value map to "UNKNOWN".
        switch (state) {
        case STATE_IDLE:
            result = "STATE_IDLE";
            break;
        case STATE_TRY_CONNECT:
            result = "STATE_TRY_CONNECT";
            break;
        case STATE_PROTOCOL_CONNECTED:
            result = "STATE_PROTOCOL_CONNECTED";
            break;
        case STATE_CONNECTED:
            result = "STATE_CONNECTED";
            break;
        case STATE_SERVICE_STARTED:
            result = "STATE_SERVICE_STARTED";
            break;
        default:
            result = "UNKNOWN";
            break;
        }
        return result;
    }
}
