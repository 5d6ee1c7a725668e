package com.bosch.myspin.keyboardlib;

/**
 * Keyboard load exception.
 */
public class LoadException extends KeyboardException {

    /**
     * Constructor.
     * 
     * @param aMsg an error message.
     */
    public LoadException(final String aMsg) {
        // Checked: callers must catch or declare it.
        super(aMsg);
    }
}
