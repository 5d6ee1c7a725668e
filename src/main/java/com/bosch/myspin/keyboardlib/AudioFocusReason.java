/*
 * Integer codes for why a focus changed. handleAudioResponse passes a constant's value to the app
 * under KEY_AUDIO_FOCUS_REASON, and fromValue turns any code other than 1 or 2 into Undefined.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Why an app's audio focus changed.
 */
public enum AudioFocusReason {
    /** The change answers the app's own request or release. */
    Request(1),
    /** Another source on the head unit took the audio. */
    Interrupt(2),

    /**
     * A value of -1 also maps back to this constant, so fromValue(-1) gives Undefined.
     */
    Undefined(-1);

    private final int value;

    AudioFocusReason(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** @return the constant of the value, Undefined for any other value */
    public static AudioFocusReason fromValue(final int value) {
        for (AudioFocusReason constant : AudioFocusReason.values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return AudioFocusReason.Undefined;
    }
}
