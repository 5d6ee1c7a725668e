/*
 * Protocol error raised when the server has dropped support for this client's protocol version.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The server no longer supports the protocol version of this client.
 */
public class UnsupportedVersionException extends ProtocolException {

    public UnsupportedVersionException() {
        super("The server does not support the protocol version.");
    }
}
