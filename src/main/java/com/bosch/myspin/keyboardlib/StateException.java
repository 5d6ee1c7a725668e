package com.bosch.myspin.keyboardlib;

/**
 * Keyboard state exception.
 */
public class StateException extends KeyboardException {

    /**
     * Constructor with error message.
     * @param aMsg the error message.
     */
    public StateException(final String aMsg) {
        // Checked counterpart of KeyboardStateException; callers must catch or declare it.
        super(aMsg);
    }
}
