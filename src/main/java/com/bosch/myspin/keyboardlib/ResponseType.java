/*
 * Four outcomes a Response can carry together with its ErrorCode.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The head unit's answer for an audio channel, handed on to the clients that asked for it.
 */
public enum ResponseType {
    Open,
    Close,
    Reject,
    /** The channel is taken away for a while; the {@link ErrorCode} says why. */
    Interrupt
}
