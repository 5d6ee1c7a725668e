/*
 * Read-only view of the detected head-unit kind, implemented by ConnectionHolder.
 */
package com.bosch.myspin.keyboardlib;

public interface HeadUnitInfo {

    ConnectionType getConnectionType();
}
