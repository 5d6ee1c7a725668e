package com.bosch.myspin.keyboardlib;

/**
 * Wrapper class for exceptions of the keyboard library.
 */
public class WrappedKeyboardException extends KeyboardException {

    /**
     * Constructor.
     */
    public WrappedKeyboardException() {
        // Public access to KeyboardException's package-private no-argument constructor.
        super();
    }
    
    /**
     * Creates an exception with a message and an exception cause.
     * 
     * @param aMessage an error message.
     * @param aCause the cause for the error.
     */
    public WrappedKeyboardException(final String aMessage, final Throwable aCause) {
        // Public access to the package-private message-and-cause constructor.
        super(aMessage, aCause);
    }
}
