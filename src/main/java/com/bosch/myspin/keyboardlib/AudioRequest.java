/*
 * Pairs a client with an audio type and never changes the pair. AudioFocusManager keeps its own
 * private Request class for this pairing rather than using this one.
 */
package com.bosch.myspin.keyboardlib;

/**
 * A client's request for an audio channel of one type.
 */
public class AudioRequest {

    private final ClientId client;
    private final AudioType type;

    public AudioRequest(ClientId client, AudioType type) {
        this.client = client;
        this.type = type;
    }

    public ClientId getClient() {
        return client;
    }

    public AudioType getType() {
        return type;
    }
}
