/*
 * Protocol error raised when the server does not recognize a frame's protocol version.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The server does not know the protocol version of the frame.
 */
public class UnknownVersionException extends ProtocolException {

    public UnknownVersionException() {
        super("The server does not know the protocol version.");
    }
}
