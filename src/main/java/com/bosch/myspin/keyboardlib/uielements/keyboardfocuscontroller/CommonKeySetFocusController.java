/*
 * Every behaviour comes from CommonKeySetPredictionFocusController; this subclass adds nothing and
 * only passes the same keyboard to it.
 */
package com.bosch.myspin.keyboardlib.uielements.keyboardfocuscontroller;

/**
 * Focus controller for the common key sets when autocorrection is off. Such keyboards show no
 * prediction list, so only the main-button and flyin handling of the prediction controller is
 * ever reached.
 */
class CommonKeySetFocusController extends CommonKeySetPredictionFocusController {

    CommonKeySetFocusController(MySpinKeyboard keyboard) {
        super(keyboard);
    }
}
