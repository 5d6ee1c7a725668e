package com.bosch.myspin.serversdk;

/**
 * Interface definition for a callback to be invoked whenever the on-screen keyboard's visibility
 * state changes.
 */
public interface KeyboardVisibilityListener {

  /**
   * Called when the on-screen keyboard's visibility state changes.
   *
   * @param visible true if on-screen keyboard is displayed, false otherwise.
   */
  void onKeyboardVisibilityChanged(boolean visible);
}
