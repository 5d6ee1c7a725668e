/*
 * Results that AppManager.StateListener.onResult receives for an update.
 */
package com.bosch.myspin.launcherlib;

public enum UpdateResult {

    NO_CHANGES,
    CHANGES,
    ERROR,
    DEACTIVATED,
    CURRENT_REGION_NOT_SUPPORTED,
    ALREADY_RUNNING
}
