package com.bosch.myspin.keyboardlib;

/**
 * This interface is used to notify about requests for and changes of the focus/touch mode.
 */
public interface FocusModeListener {

    /**
     * Called when a change of the focus mode is requested.
     * @param focusEnabled true if focus mode is requested, otherwise false
     */
    public void requestModeChange(boolean focusEnabled);

    /**
     * Called when the mode has been changed.
     * @param focusEnabled true if now in focus mode, otherwise false
     */
    public void onModeChanged(boolean focusEnabled);
}
