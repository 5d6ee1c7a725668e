/*
 * Maps the 2-byte session code of a frame header to named states and back; fromCode scans the
 * values in order.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Type of session information contained in the session content field
 */
public enum SessionCode {
    UNKNOWN((short) 0),
    ESTABLISHED((short) 1),
    AUTHENTICATE((short) 10),
    RENEW((short) 11),
    KILL((short) 90),
    OK((short) 200),
    GRANTED((short) 201),
    ILLEGAL_CODE((short) 400),
    EXPIRED((short) 410),
    INVALID_SESSION((short) 411),
    INVALID_CREDENTIALS((short) 412),
    CORRUPTED_PAYLOAD((short) 420);

    private final short code;

    SessionCode(final short code) {
        this.code = code;
    }

    public static SessionCode fromCode(final short code) {
        for (final SessionCode value : SessionCode.values()) {
            if (value.code == code) {
                return value;
            }
        }
        // Code 0 and every unlisted code both give UNKNOWN, so callers cannot tell them apart.
        return UNKNOWN;
    }

    public short getCode() {
        return code;
    }
}
