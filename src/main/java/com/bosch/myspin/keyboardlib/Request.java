package com.bosch.myspin.keyboardlib;

/**
 * Defines a request that can be send via a channel.
 */
public interface Request {

    /**
     * Payload type that travels alongside the bytes from encode.
     */
    PayloadType getProtocol();

    byte[] encode();
}
