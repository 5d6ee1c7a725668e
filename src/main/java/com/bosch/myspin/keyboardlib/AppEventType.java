/*
 * Lists the analytics event kinds with the integer ids they carry on the Thrift wire; getValue
 * gives the id, and fromValue maps an id back, returning null for an unknown id such as 0 or 8.
 */
package com.bosch.myspin.keyboardlib;

import org.apache.thrift.TEnum;

/**
 * Thrift enum TAppEventType, the kind of an analytics event.
 */
public enum AppEventType implements TEnum {
    APP_REGISTRATION(1),
    APP_VISIBILITY(2),
    CRASH(3),
    LAUNCHER_VISIBILITY(4),
    PROTOCOL_CONNECTION(5),
    USER_ACTION(6),
    VIEW(7);

    private final int value;

    AppEventType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    public static AppEventType fromValue(int value) {
        for (AppEventType v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return null;
    }
}
