package com.bosch.myspin.keyboardlib;

/**
 * This class represents the 'code' field of our frame Headers.
 */
public enum ResponseCode {
    UNKNOWN((short) 0),
    /** Used by clients to request a service's capabilities. */
    SERVICE_REQUEST((short) 1),
    MAINTENANCE((short) 180),
    /** Used by servers to indicate that "everything" was ok with the request. */
    SERVICE_RESPONSE((short) 300),
    UNAUTHENTICATED((short) 410),
    UNAUTHORIZED((short) 411),
    ILLEGAL_CODE((short) 421),
    INVALID_PAYLOAD((short) 430),
    /** The service was not registered at the receiver. */
    UNKNOWN_SERVICE_ID((short) 440),
    UNSUPPORTED_VERSION((short) 501),
    UNKNOWN_VERSION((short) 502),
    SERVICE_UNAVAILABLE((short) 510);

    private final short code;

    ResponseCode(final short code) {
        this.code = code;
    }

    /**
     * Linear search over the declared values. Any unmapped short becomes UNKNOWN, which
     * FrameDecoder rejects and FrameEncoder refuses to send. Codes must stay unique, because the
     * first match wins.
     */
    public static ResponseCode fromCode(final short code) {
        for (final ResponseCode value : ResponseCode.values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN;
    }

    public short getCode() {
        return code;
    }
}
