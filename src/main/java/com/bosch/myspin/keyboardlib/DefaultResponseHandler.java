/*
 * Passes values to the listener unchanged: touch-down values go through forwardSessionStatus and
 * touch-up values through forwardSupportInfo.
 */
package com.bosch.myspin.keyboardlib;

class DefaultResponseHandler extends BaseResponseHandler {
    @Override
    public void onTouchDown(int sessionState, int sessionConstraint) {
        forwardSessionStatus(sessionState, sessionConstraint);
    }

    @Override
    public void onTouchUp(int supportState, int supportConstraint) {
        forwardSupportInfo(supportState, supportConstraint);
    }
}
