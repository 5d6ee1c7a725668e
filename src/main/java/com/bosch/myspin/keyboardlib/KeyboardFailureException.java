package com.bosch.myspin.keyboardlib;

/**
 * This exception can be thrown when a failure with the Keyboard occurs.
 */
public class KeyboardFailureException extends KeyboardLibException {

    public KeyboardFailureException(String string) {
        super(string);
    }

    /**
     * Keeps the underlying exception as cause, so its stack trace stays available.
     */
    public KeyboardFailureException(String string, Throwable throwable) {
        super(string, throwable);
    }

}
