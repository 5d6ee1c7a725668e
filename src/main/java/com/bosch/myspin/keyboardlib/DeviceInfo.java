/*
 * One getter; how the identifier is formed is left to implementations.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Gives the identifier of this device that registration sends to the cloud.
 */
public interface DeviceInfo {
    String getDeviceIdentifier();
}
