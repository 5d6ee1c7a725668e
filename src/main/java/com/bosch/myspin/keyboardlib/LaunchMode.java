/*
 * Maps the Thrift wire values 1 to 3 onto constants and back.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TEnum;

/**
 * Thrift enum TLaunchMode, whether an event stands alone or starts or stops a span.
 */
public enum LaunchMode implements TEnum {
    SINGULAR(1),
    START(2),
    STOP(3);

    private final int value;

    LaunchMode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Linear search over the three constants; an unknown value such as 0 or 4 returns null, not an
     * exception.
     */
    public static LaunchMode fromValue(int value) {
        for (LaunchMode v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return null;
    }
}
