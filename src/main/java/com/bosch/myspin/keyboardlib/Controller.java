/*
 * Parameterless boolean switches that callers query to decide whether a feature runs; each
 * implementation fixes what the values are.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Feature switches of the launcher library, handed out by {@link ControllerProvider}.
 */
public interface Controller {

    boolean isReady();

    boolean isHfpDetectionEnabled();

    boolean isLockScreenSupported();

    boolean isAutoStartAllowed();

    boolean isEmbeddedNavigationEnabled();

    boolean isEmbeddedNavigationAvailable();

    boolean isPermissionRequestEnabled();

    boolean isDebugMode();
}
