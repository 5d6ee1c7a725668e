package com.bosch.myspin.keyboardlib;

/**
 * Base Exception for the keyboard specific exceptions.
 */
public class KeyboardException extends Exception {
    
    /**
     * Constructor.
     * 
     */
    KeyboardException() {
        // Package-private, so only classes in this package can call it.
        super();
    }
    
    /**
     * Sets the exception message.
     * 
     * @param aMsg an error message.
     */
    public KeyboardException(final String aMsg) {
        super(aMsg);
    }

    /**
     * Creates an exception with a message and an exception cause.
     * 
     * @param aMessage an error message.
     * @param aCause the cause for the error.
     */
    KeyboardException(final String aMessage, final Throwable aCause) {
        // Package-private; WrappedKeyboardException exposes it publicly.
        super(aMessage, aCause);
    }
}
