package com.bosch.myspin.keyboardlib;

/**
 * Notification class for device state.
 */
public interface DeviceEventListener {

    /**
     * Event: A device connected.
     *
     * @param device The active Dialog.
     */
    void onDeviceConnected(FocusAwareDialog device);

    /**
     * Event: A device disconnected.
     *
     * @param device The active Dialog.
     */
    void onDeviceDisconnected(FocusAwareDialog device);

    /**
     * Query, if this device type is supported.
     */
    boolean isSupported();

    /**
     * Query if this kind of device is currently connected.
     */
    boolean isActive();

    /**
     * Shows the dialog on the car screen (the fragments' name for onDeviceConnected).
     */
    void showDialog(FocusAwareDialog dialog);

    /**
     * Dismisses the dialog (the fragments' name for onDeviceDisconnected).
     */
    void dismissDialog(FocusAwareDialog dialog);

    /**
     * @return whether focus control is in use (the fragments' name for isSupported)
     */
    boolean isFocusModeActive();
}
