package com.bosch.myspin.keyboardlib;

/**
 * The integers 1 to 3 are the external codes and differ from ordinal() (0 to 2). Convert with
 * getValue and fromValue.
 */
public enum AppType {
    /**
     * Native app
     */
    NATIVE(1),
    /**
     * Virtual app
     */
    VIRTUAL(2),
    /**
     * Web app
     */
    WEB(3);

    private final int value;

    /**
     * Constructor
     *
     * @param value The integer value representing this AppType
     */
    private AppType(int value) {
        this.value = value;
    }

    /**
     * Returns the integer value of this AppType.
     *
     * @return A value between 1 and 3 (incl.).
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns the AppType from its integer value, or null if there is no AppType with that value.
     *
     * @param value The value between 1 and 3 (incl.)
     * @return The AppType representation, or null.
     */
    public static AppType fromValue(int value) {
        // Any value outside 1 to 3, including 0, gives null, so callers must handle null.
        AppType result = null;
        switch (value) {
            case 1:
                result = NATIVE;
                break;

            case 2:
                result = VIRTUAL;
                break;

            case 3:
                result = WEB;
                break;

            default:
                break;
        }
        return result;
    }
}
