package com.bosch.myspin.serversdk;

/**
 * Utility class for logging. Provides human-readable state descriptions
 * instead of numbers.
 */
public class ConnectionStateNames {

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
        case 0:
            result = "STATE_IDLE";
            break;
        case 2:
            result = "STATE_CONNECTING";
            break;
        case 4:
            result = "STATE_PROTOCOL_CONNECTED";
            break;
        case 3:
            result = "STATE_CONNECTED";
            break;
        case 5:
            result = "STATE_SERVICE_STARTED";
            break;
        default:
            result = "UNKNOWN";
            break;
        }
        return result;
    }
}
