/*
 * Enumerates the three ways an app can be launched, each paired with a fixed integer code.
 * getValue and fromValue convert between the enum and that code in both directions.
 */
package com.bosch.myspin.launcherlib;

/**
 * App types available to launch apps
 */
public enum AppType {

    /**
     * Native application
     */
    NATIVE(1),

    /**
     * Virtual application
     */
    VIRTUAL(2),

    /**
     * Application as Web-Link
     */
    WEB(3);

    /**
     * The integer code for this type, fixed per constant at declaration.
     */
    private final int value;

    AppType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any code outside 1 to 3; fromValue(4) gives null, so callers must check
     * before use.
     */
    public static AppType fromValue(final int value) {
        AppType retval = null;
        switch (value) {
            case 1:
                retval = NATIVE;
                break;
            case 2:
                retval = VIRTUAL;
                break;
            case 3:
                retval = WEB;
                break;
        }
        return retval;
    }
}
