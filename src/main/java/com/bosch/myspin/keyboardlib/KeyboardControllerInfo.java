package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherlib.LauncherInfo;

/**
 * Interface for SoftKeyboard Information.
 *
 */
public interface KeyboardControllerInfo extends LauncherInfo {
    /**
     * Gets a {@link com.bosch.myspin.launcherlib.LauncherInfo.InfoLabel} for the current KeyboardState.
     */
    InfoLabel getState();

    /**
     * Gets the name of the Keyboard.
     * @return the Keyboard name
     */
    String getName();

    /**
     * Gets the description of the Keyboard.
     * @return the Keyboard description
     */
    String getDescription();

    /** @return the version of the keyboard library in this app */
    InfoLabel getLibraryVersion();

    /** @return the version of the keyboard service (the cloud hosts' version) */
    InfoLabel getServiceVersion();

    /** @return the version of the keyboards bundled with the app */
    InfoLabel getBundledVersion();

    /** @return details of the keyboard service */
    String getServiceDetails();

    /** @return the label of the keyboard library */
    String getLibraryLabel();
}
