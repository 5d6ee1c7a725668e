/*
 * Discards the received values and forwards zeros instead: every touch-down reaches the listener
 * as session values (0, 0) and every touch-up as support values (0, 0), with the original values
 * only written to the log.
 */
package com.bosch.myspin.keyboardlib;

class NgiResponseHandler extends BaseResponseHandler {
    @Override
    public void onTouchDown(int sessionState, int sessionConstraint) {
        DeepHmiLog.logDebug(logCategory, "NgiVCResponseHandler/handleVoiceSessionStatus workaround: " + sessionState
                + " -> 0"
                + " and  " + sessionConstraint
                + " -> 0"
        );

        forwardSessionStatus(
                0,
                0
        );

    }

    @Override
    public void onTouchUp(int supportState, int supportConstraint) {
        DeepHmiLog.logDebug(logCategory, "NgiVCResponseHandler/handleVoiceSupportInfo workaround: " + supportState
                + " -> 0"
                + " and  " + supportConstraint
                + " -> 0"
        );
        forwardSupportInfo(
                0,
                0
        );
    }
}
