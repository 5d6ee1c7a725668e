package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;

/**
 * Interface to handle MySpinFocusControlEvents.
 */
public interface FocusEventHandler {
    /**
     * Handles a MySpinFocusControlEvent.
     *
     * @param focusEvent The last received event
     * @return True, if the event was handled
     */
    boolean handleFocusEvent(final MySpinFocusControlEvent focusEvent);
}
