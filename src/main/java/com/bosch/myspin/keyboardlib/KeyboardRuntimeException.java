package com.bosch.myspin.keyboardlib;

/**
 * Unchecked exception of the keyboard library.
 */
public class KeyboardRuntimeException extends RuntimeException {
    
    /**
     * Constructor.
     * 
     * @param aMsg an error message.
     */
    public KeyboardRuntimeException(final String aMsg) {
        // Unchecked, so it needs no throws declaration.
        super(aMsg);
    }

}
