package com.bosch.myspin.serversdk.focuscontrol;

/**
 * Receives the focus control (knob) events of the head unit while the app is on its screen.
 */
public interface FocusControlListener {

    /**
     * @param event the focus control event
     */
    void onFocusControlEvent(MySpinFocusControlEvent event);
}
