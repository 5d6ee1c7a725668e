/*
 * Lists the device details that a config's properties can hold; each is tied to the SystemProperty
 * constant of the same name, returned by getProperty.
 */
package com.bosch.myspin.keyboardlib;

public enum ConfigKey {
    OS_TYPE(SystemProperty.OS_TYPE),
    OS_VERSION(SystemProperty.OS_VERSION),
    DEVICE_UID(SystemProperty.DEVICE_UID),
    DEVICE_MODEL(SystemProperty.DEVICE_MODEL),
    DEVICE_MANUFACTURER(SystemProperty.DEVICE_MANUFACTURER);

    private final SystemProperty property;

    ConfigKey(SystemProperty property) {
        this.property = property;
    }

    public SystemProperty getProperty() {
        return property;
    }
}
