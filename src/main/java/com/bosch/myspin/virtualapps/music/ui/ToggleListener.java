/*
 * Callback that receives a custom action name with its new on/off state.
 */
package com.bosch.myspin.virtualapps.music.ui;

public interface ToggleListener {
    abstract void onCustomToggle(String pAction, boolean pState);
}
