/*
 * Declaration order fixes each constant's ordinal: NoError is 0, Interrupted is 1.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Why an audio channel answer was given; anything but NoError is the reason of an interrupt.
 */
public enum ErrorCode {
    NoError,
    Interrupted
}
