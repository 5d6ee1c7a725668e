/*
 * Gives the audio channel logic one input type, converting both client messages and head unit
 * responses, so both can drive the same state machine.
 */
package com.bosch.myspin.keyboardlib;

/**
 * What an audio channel state machine is asked to handle: a client's request or release, or the
 * head unit's answer for the channel (open, close, reject, suspend).
 */
public enum Action {
    REQUEST,
    RELEASE,
    OPEN,
    CLOSE,
    REJECT,
    SUSPEND;

    static Action fromClientMessage(AudioClientMessage message) {
        switch (message) {
            case Request:
                return REQUEST;
            case Release:
                return RELEASE;
            default:
                // Any other client message is treated as a programming error and throws rather
                // than being ignored.
                throw new IllegalArgumentException("Unsupported client message: " + message);
        }
    }

    static Action fromAudioAction(ResponseType action) {
        switch (action) {
            case Open:
                return OPEN;
            case Close:
                return CLOSE;
            case Reject:
                return REJECT;
            // The head unit's Interrupt is handled as SUSPEND.
            case Interrupt:
                return SUSPEND;
            default:
                throw new IllegalArgumentException("Unsupported audio action: " + action);
        }
    }
}
