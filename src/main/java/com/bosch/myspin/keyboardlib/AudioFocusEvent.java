/*
 * Maps the head unit's focus codes 1 to 4 to constants and back. fromValue scans every constant in
 * turn and falls back to Undefined.
 */
package com.bosch.myspin.keyboardlib;

/**
 * A change of an app's audio focus on the head unit.
 */
public enum AudioFocusEvent {
    /** Focus granted: the app may play. */
    Open(1),
    /** Focus suspended for a while: the app pauses. */
    Suspend(2),
    /** Focus ended. */
    Close(3),
    /** Focus request refused. */
    Reject(4),

    /**
     * Returned by fromValue for any code outside 1 to 4, so fromValue(9) gives Undefined. A
     * Suspend or Undefined answer leaves the request entry in place.
     */
    Undefined(-1);

    private final int value;

    AudioFocusEvent(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** @return the constant of the value, Undefined for any other value */
    public static AudioFocusEvent fromValue(final int value) {
        for (AudioFocusEvent constant : AudioFocusEvent.values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return AudioFocusEvent.Undefined;
    }
}
