package com.bosch.myspin.keyboardlib;

import java.nio.ByteBuffer;

/**
 * Low level communication channels to send requests of type {@link Request} and obtain
 * responses as byte buffers.
 */
public interface ChannelClient {
    /**
     * send blocks and returns the response or throws; sendAsync reports through the callback
     * instead.
     */
    ByteBuffer send(Request request) throws ProtocolException;
    void sendAsync(Request request, ResponseCallback<ByteBuffer> callback);

    void connect();
    void reset();

    String getSessionId();

    void ping();
    void close();
}
