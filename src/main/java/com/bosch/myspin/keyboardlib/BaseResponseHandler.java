/*
 * Holds one PointerListener and hands it the values that subclasses choose: forwardSessionStatus
 * delivers them through onPointerDown and forwardSupportInfo through onPointerUp. Both do nothing
 * while no listener is set, including after onInputReset clears it.
 */
package com.bosch.myspin.keyboardlib;

abstract class BaseResponseHandler implements KeyboardInputListener {
    final static DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.VoiceControl;
    private PointerListener listener;

    void forwardSessionStatus(int sessionState, int sessionConstraint) {
        if (listener != null) {
            listener.onPointerDown(sessionState, sessionConstraint);
        }
    }

    void forwardSupportInfo(int supportState, int supportConstraint) {
        if (listener != null) {
            listener.onPointerUp(supportState, supportConstraint);
        }
    }

    @Override
    public void setPointerListener(PointerListener pointerListener) {
        listener = pointerListener;
    }

    @Override
    public void onInputReset() {
        listener = null;
    }
}
