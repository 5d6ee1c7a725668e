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
     * The head unit's voice session changed.
     *
     * @param sessionState the new voice session state
     * @param sessionConstraint the constraint of the session
     */
    void onVoiceSessionStatus(final int sessionState, final int sessionConstraint);

    /**
     * The head unit told what voice control it supports.
     *
     * @param supportState the voice support state
     * @param supportConstraint the constraint of the support
     */
    void onVoiceSupportInfo(final int supportState, final int supportConstraint);

    /**
     * Touch data receiver. Transfers one complete set of touch data on the HMI
     * side.
     *
     * @param type   touch types (or ids)
     * @param x      positions on x axis
     * @param y      positions on y axis
     * @param id     unique ids (or timestamps) of the touches
     * @param count  overall touch count.
     */
    void onTouchEvent(final int[] type, final int[] x, final int[] y, final int[] id, final int count);

    /**
     * A soft key of the head unit was pressed or released.
     *
     * @param keyCode   the soft key id
     * @param keyAction the key event type (pressed, released)
     */
    void onSoftKeyEvent(final int keyCode, final int keyAction);

    /**
     * The head unit asks for frames (or stops asking).
     *
     * @param enabled true when frames are requested
     */
    void onFrameRequestChanged(final boolean enabled);

    /**
     * The Bluetooth MAC address of the head unit was received.
     *
     * @param macAddress the address
     */
    void onEndpointMacAddressReceived(final String macAddress);

    /**
     * The head unit reported the phone call status.
     *
     * @param status the phone call status
     */
    void onPhoneCallStatus(final int status);

    /**
     * The session reached its runtime state: the client is ready.
     */
    void onRuntimeStarted();

    /**
     * A bundle is received from the HMI.
     *
     * @param bundle the Bundle from HMI
     */
    void onBundleReceived(final Bundle bundle);

    /**
     * A message is to be sent to a client app.
     *
     * @param clientId the client the message is for
     * @param message the message
     */
    void onMessageReceived(final ClientId clientId, final Message message);

    /**
     * The head unit asks for the icon of an app.
     *
     * @param appInfo the AppIconInfo of the selected app
     */
    void onAppIconRequest(final AppIconInfo appInfo);

    /**
     * The head unit asks to start an app.
     *
     * @param appName the name of the app
     */
    void onAppStartRequest(final String appName);

    /**
     * Send the focus event data from HMI to Server
     *
     * @param mySpinFocusControlEvent the focus control event data
     */
    void onFocusControlEvent(final MySpinFocusControlEvent mySpinFocusControlEvent);

    /**
     * The push-to-talk key of the head unit was pressed.
     */
    void onPushToTalk();

    /**
     * Get the receiver of the vehicle data.
     */
    VehicleDataManager getVehicleDataManager();

    /**
     * The connection ended (the stacks call this only on a disconnect).
     * @param disconnectedByUser true when the user asked for the disconnect, false when the
     *                           connection broke
     */
    void onConnectionChanged(final boolean disconnectedByUser);

    /**
     * The head unit changed its client settings (e.g. its language) while connected.
     */
    void onClientSettingsChanged();

    /**
     * The head unit overrides the frame compression.
     *
     * @param compression the compression type to use
     */
    void onCompressionOverride(final int compression);

    /**
     * The head unit answered an audio focus request.
     *
     * @param requestId the id of the request answered
     * @param event the focus change
     * @param reason why the focus changed
     */
    void onAudioResponse(final int requestId, final AudioFocusEvent event, final AudioFocusReason reason);

    /**
     * The head unit asks on which audio type the phone plays.
     *
     * @param audioType the audio type asked for
     */
    void onAudioTypeRequest(final AudioType audioType);
}
