/*
 * Enumerates the keys of AutoRegRequest's properties map, each with a fixed i32 code from 1 to 5
 * sent on the wire; findByValue maps a code back to its constant and returns null for any other
 * code.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TEnum;

public enum SystemProperty implements TEnum {
    OS_TYPE(1),
    OS_VERSION(2),
    DEVICE_UID(3),
    DEVICE_MODEL(4),
    DEVICE_MANUFACTURER(5);
    
    private final int value;

    private SystemProperty(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static SystemProperty findByValue(int value) {
        switch (value) {
            case 1:
                return OS_TYPE;
            case 2:
                return OS_VERSION;
            case 3:
                return DEVICE_UID;
            case 4:
                return DEVICE_MODEL;
            case 5:
                return DEVICE_MANUFACTURER;
            default:
                return null;
        }
    }
}
