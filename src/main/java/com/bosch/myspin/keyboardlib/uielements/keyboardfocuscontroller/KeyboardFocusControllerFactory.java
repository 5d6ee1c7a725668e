package com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller;

/**
 * Picks the focus controller from the capability set and the autocorrection flag.
 */
public class KeyboardFocusControllerFactory {

    /**
     * Creates a {@link KeyboardFocusController} corresponding with the given capability set
     * and autocorrection enable/disable.
     *
     * @param capabilitySet    capability set
     * @param isAutocorrection status of autocorrection
     * @return {@code KeyboardFocusController} object value for KeyboardFocusController
     */
    public static KeyboardFocusController create(int capabilitySet, boolean isAutocorrection, MySpinKeyboard mySpinKeyboard) {
        KeyboardFocusController focusController;
        // 0 gives a controller that ignores all keys. Any value with one of the lowest three bits
        // set, for example 5 or 6, gets a common-key-set controller. Other values, for example 8,
        // throw.
        if (capabilitySet == 0) {
            focusController = new NoOpKeyboardFocusController(mySpinKeyboard);
        } else if ((capabilitySet & 1) == 1 || (capabilitySet & 2) == 2 || (capabilitySet & 4) == 4) {
            if (isAutocorrection) {
                focusController = new CommonKeySetPredictionFocusController(mySpinKeyboard);
            } else {
                focusController = new CommonKeySetFocusController(mySpinKeyboard);
            }
        } else {
            throw new IllegalArgumentException("Unknown or unhandled capability provided: " + capabilitySet);
        }
        return focusController;
    }

}
