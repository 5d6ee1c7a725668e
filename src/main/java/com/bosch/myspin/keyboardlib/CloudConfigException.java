/*
 * Checked exception offering the four usual constructor forms, each passing straight through to
 * Exception, so callers must catch or declare it.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The cloud connection settings are missing or invalid.
 */
public class CloudConfigException extends Exception {

    public CloudConfigException() {
    }

    public CloudConfigException(String message) {
        super(message);
    }

    public CloudConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public CloudConfigException(Throwable cause) {
        super(cause);
    }
}
