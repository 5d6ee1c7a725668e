/*
 * Maps the three app kinds to fixed integer codes 1 to 3, and back again through findByValue.
 */
package com.bosch.myspin.keyboardlib;

public enum TAppType {
    NATIVE(1),
    VIRTUAL(2),
    WEB(3);

    /**
     * The code given to the constructor, returned unchanged by getValue.
     */
    private final int value;

    private TAppType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any value other than 1 to 3, so callers must check the result.
     */
    public static TAppType findByValue(int value) {
        // The cases mirror the constructor codes, so a new constant needs a new case here too.
        switch (value) {
            case 1:
                return NATIVE;
            case 2:
                return VIRTUAL;
            case 3:
                return WEB;
            default:
                return null;
        }
    }
}
