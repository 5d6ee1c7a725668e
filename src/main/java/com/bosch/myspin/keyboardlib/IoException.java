package com.bosch.myspin.keyboardlib;

/**
 * Special io exception wrapper for the keyboard lib.
 */
public class IoException extends KeyboardException {

    /**
     * Constructor.
     * 
     * @param aMsg an error message.
     */
    public IoException(final String aMsg) {
        // Not a java.io.IOException, so catch blocks for IOException won't catch it.
        super(aMsg);
    }
}
