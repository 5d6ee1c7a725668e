/*
 * Pairs each device property with the ConfigKey constant of the same name, held in a final field.
 */
package com.bosch.myspin.keyboardlib;

public enum DeviceProperty {

    OS_TYPE(ConfigKey.OS_TYPE),
    OS_VERSION(ConfigKey.OS_VERSION),
    DEVICE_UID(ConfigKey.DEVICE_UID),
    DEVICE_MODEL(ConfigKey.DEVICE_MODEL),
    DEVICE_MANUFACTURER(ConfigKey.DEVICE_MANUFACTURER);

    private final ConfigKey property;

    DeviceProperty(ConfigKey property) {
        this.property = property;
    }

}
