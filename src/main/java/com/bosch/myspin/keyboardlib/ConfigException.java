package com.bosch.myspin.keyboardlib;

/**
 * Keyboard configuration exception.
 */
public class ConfigException extends KeyboardException {

    /**
     * Constructor.
     * 
     * @param aMsg an error message.
     */
    public ConfigException(final String aMsg) {
        // Checked: callers must catch or declare it.
        super(aMsg);
    }
}
