/*
 * Every switch is a constant: all features are on, including readiness, auto-start and permission
 * requests, and only debug mode is off. Nothing is read at runtime, so changing a feature means
 * changing its return value here.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The launcher library's feature switches as this app ships them.
 */
class ControllerImpl implements Controller {

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isHfpDetectionEnabled() {
        return true;
    }

    @Override
    public boolean isLockScreenSupported() {
        return true;
    }

    @Override
    public boolean isAutoStartAllowed() {
        return true;
    }

    @Override
    public boolean isEmbeddedNavigationEnabled() {
        return true;
    }

    @Override
    public boolean isEmbeddedNavigationAvailable() {
        return true;
    }

    @Override
    public boolean isPermissionRequestEnabled() {
        return true;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }
}
