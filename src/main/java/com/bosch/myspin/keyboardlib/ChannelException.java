/*
 * As a ProtocolException subtype it is also caught by handlers of ProtocolException; each
 * constructor passes message, cause or both straight to the base.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The channel to the cloud failed (connection, transport or an error code of the server).
 */
public class ChannelException extends ProtocolException {

    public ChannelException(String message) {
        super(message);
    }

    public ChannelException(Throwable cause) {
        super(cause);
    }

    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
