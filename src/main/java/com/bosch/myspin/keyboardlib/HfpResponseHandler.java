/*
 * Forwards session values only while the stored connection state is CONNECTED, and forwards (0, 1)
 * in their place otherwise; support values pass straight through. The last touch-down pair is kept
 * so that a later switch to CONNECTED can resend it. Each touch-down, and each connection change
 * to a different state, re-evaluates through notifyAccordingToState.
 */
package com.bosch.myspin.keyboardlib;

class HfpResponseHandler extends BaseResponseHandler implements BluetoothHfpQueryHandler.ConnectionListener {
    private static final DeepHmiLog.LogCategory hfpLogCategory = DeepHmiLog.LogCategory.VoiceControl;
    /**
     * These defaults match the disconnected report, so going CONNECTED before any touch-down still
     * forwards (0, 1).
     */
    private int sessionState = 0;
    private int sessionConstraint = 1;
    private BluetoothHfpQueryHandler.ConnectionState connectionState;

    HfpResponseHandler(BluetoothHfpQueryHandler.ConnectionState connectionState) {
        this.connectionState = connectionState;
    }
    @Override
    public void onTouchDown(int sessionState, int sessionConstraint) {
        this.sessionState = sessionState;
        this.sessionConstraint = sessionConstraint;
        notifyAccordingToState();
    }

    @Override
    public void onTouchUp(int supportState, int supportConstraint) {
        forwardSupportInfo(supportState, supportConstraint);
    }

    @Override
    public void onConnectionChanged(BluetoothHfpQueryHandler.ConnectionState connectionState) {
        DeepHmiLog.logDebug(hfpLogCategory, "HfpVCResponseHandler/onConnectionStateChanged from " + this.connectionState + " to " + connectionState);
        // A repeat of the current state forwards nothing.
        if (this.connectionState != connectionState) {
            this.connectionState = connectionState;
            notifyAccordingToState();
        }
    }

    private void notifyAccordingToState() {
        DeepHmiLog.logDebug(hfpLogCategory, "HfpVCResponseHandler/notifyAccordigToState: " + connectionState);
        if (connectionState == BluetoothHfpQueryHandler.ConnectionState.CONNECTED) {
            forwardSessionStatus(sessionState, sessionConstraint);
        } else {
            // not connected: report unavailable with no-HFP constraint
            forwardSessionStatus(0, 1);
        }
    }
}
