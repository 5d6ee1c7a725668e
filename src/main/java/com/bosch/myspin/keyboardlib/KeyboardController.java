package com.bosch.myspin.keyboardlib;

/**
 * Interface that provides the key functions and status information
 * for the Soft Keyboard functionality.
 */
public interface KeyboardController {

    /**
     * Registers the given Soft Keyboard Listener.
     *
     * @param listener The listener which shall be informed on changes.
     */
    void addListener(Listener listener);

    /**
     * Try to activate/deactivate the Soft Keyboard.
     *
     * @param enable {@code true} to activate it, {@code false} to deactivate it
     * @return whether the desired state change was accepted
     */
    boolean trySetEnabled(boolean enable);

    /**
     * Unregisters the given Soft Keyboard Listener.
     *
     * @param listener The listener which shall not be informed on changes any more.
     */
    void removeListener(Listener listener);

    /**
     * Get the Info handle for the Keyboard.
     *
     * @return the Info handle for the Keyboard
     */
    KeyboardControllerInfo getKeyboardInfo();

    /**
     * Listener for Soft Keyboard state changes.
     */
    interface Listener {
        /**
         * Notification about a Soft Keyboard state change.
         */
        void onChanged();
    }
}
