/*
 * Pairs the sending ClientId with its AudioClientMessage; both are fixed at construction and
 * returned exactly as given.
 */
package com.bosch.myspin.keyboardlib;

/**
 * A client's message for an audio channel: who sent it and what it says.
 */
public class ClientMessageData {

    private final ClientId client;
    private final AudioClientMessage message;

    public ClientMessageData(ClientId client, AudioClientMessage message) {
        this.client = client;
        this.message = message;
    }

    public ClientId getClient() {
        return client;
    }

    public AudioClientMessage getMessage() {
        return message;
    }
}
