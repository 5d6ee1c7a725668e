/*
 * Checked exception, so callers must catch or declare it; PendingRequest stores one and
 * RequestTask hands it to the callback's onError.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Base of the errors of the cloud channel: the request could not be completed.
 */
public class ProtocolException extends Exception {

    public ProtocolException() {
    }

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(Throwable cause) {
        super(cause);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
