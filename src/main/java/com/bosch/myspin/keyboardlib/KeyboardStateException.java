package com.bosch.myspin.keyboardlib;

/**
 * Unchecked keyboard state exception.
 */
public class KeyboardStateException extends RuntimeException {
    /**
     * Constructor with error message.
     * @param aMsg the error message.
     */
    public KeyboardStateException(final String aMsg) {
        // Unchecked, unlike StateException, which is a checked KeyboardException.
        super(aMsg);
    }
}
