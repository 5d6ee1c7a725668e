package com.bosch.myspin.keyboardlib;

import android.os.Bundle;
import android.os.Message;

import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;

/**
 * This interface is used to pass session events from the socket connection
 * to the receiver of the events.
 */
public interface MySpinEventDelegate {
    /**
     * View should be positioned somewhere.
     *
     * @param x the x coordinate for view
     * @param y the y coordinate for view
     */
    void onPositionChanged(final int x, final int y);

    /**
     * View size changed.
     *
     * @param width the new width of view
     * @param height the new height of view
     */
    void onScreenSizeChanged(final int width, final int height);

    /**
     * State flag changed.
     *
     * @param isActive the new flag state
     */
    void onStateFlagChanged(final boolean isActive);

    /**
     * Touch data receiver. Transfers one complete set of touch data on the HMI
     * side.
     *
     * @param touchX positions on x axis
     * @param touchY positions on y axis
     * @param touchP pressure on from touch
     * @param touchI ids for touches
     * @param count  overall touch count.
     */
    void onTouchDataReceived(final int[] touchX, final int[] touchY, final int[] touchP, final int[] touchI,
                             final int count);

    /**
     * A key event is received from the HMI.
     *
     * @param keyCode        the key Code of a hardware key
     * @param focusEvent     the focus Event of a hardware key
     * @param keyCodeCategory the keyCodeCategory of current key action
     */
    void onKeyEvent(final int keyCode, final FocusEvent focusEvent, final KeyCodeCategory keyCodeCategory);

    /**
     * A bundle is received from the HMI.
     *
     * @param bundle the Bundle from HMI
     */
    void onBundleReceived(final Bundle bundle);

    /**
     * A result code is received from the HMI.
     *
     * @param clientId the clientId from the HMI
     * @param message the message result code from the HMI
     */
    void onMessageReceived(final ClientId clientId, final Message message);

    /**
     * An icon from a selected app is received from the HMI.
     *
     * @param appInfo the AppIconInfo of the selected app
     */
    void onAppInfoReceived(final AppIconInfo appInfo);

    /**
     * The vehicle data updates are received from the HMI.
     *
     * @param vehicleData the new vehicle data
     */
    void onVehicleUpdate(final VehicleDataUpdate vehicleData);

    /**
     * Send the focus event data from HMI to Server
     *
     * @param mySpinFocusControlEvent the focus control event data
     */
    void onFocusControlEvent(final MySpinFocusControlEvent mySpinFocusControlEvent);

    /**
     * A {@link String} is received from the HMI.
     *
     * @param string the string message from HMI
     */
    void onStringReceived(final String string);

    /**
     * Get current mySPIN state info.
     */
    VehicleDataManager getStateInfo();

    /**
     * connection status
     * @param isActive true when connected
     */
    void onConnectionChanged(final boolean isActive);

    /**
     * Focus range changed.
     * @param start lower bound
     * @param end upper bound
     */
    void onFocusRangeChanged(int start, int end);

    /**
     * Focus management.
     * @param focusIndex focus index
     */
    void onFocusIndexChanged(int focusIndex);

    /**
     * Lifecycle management.
     */
    void onReset();

    /**
     * Lifecycle management.
     */
    void onStop();

    /** An application disconnected itself from Server. */
    void onAppDisconnected();

    /**
     * Service menu brightness control.
     * @param newBrightness the new brightness value.
     */
    void onBrightnessChanged(final int newBrightness);

    /**
     * A text is received from the HMI.
     */
    void onTextReceived(String text);
}
