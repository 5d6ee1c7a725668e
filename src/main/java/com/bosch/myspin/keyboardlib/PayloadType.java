package com.bosch.myspin.keyboardlib;

/**
 * The payload type identifies the type of additional content
 * which is being transferred inside a frame.
 */
public enum PayloadType {
    UNKNOWN((short) 0),
    EMPTY((short) 1),
    THRIFT_009((short) 2),
    AUTOREG_001((short) 3),
    DEBUG_001((short) 4),
    LS_GATEWAY_001((short) 10);

    private final short code;

    PayloadType(final short code) {
        this.code = code;
    }

    public static PayloadType fromCode(final short code) {
        for (final PayloadType value : PayloadType.values()) {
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
