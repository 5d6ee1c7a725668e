/*
 * Integer codes of the audio channels. Only Main (1) is defined, so fromValue gives Main for 1 and
 * Undefined for any other value.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The audio channel an app plays on or asks audio focus for (the head unit's audio types; PacketAudioTypeResponse defaults to 1, the main channel).
 */
public enum AudioType {
    /** The main (entertainment) audio channel. */
    Main(1),

    /**
     * AudioFocusManager drops controls of this type, and handleAudioTypeRequest sends its -1 to
     * the head unit as 255 after masking.
     */
    Undefined(-1);

    private final int value;

    AudioType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** @return the constant of the value, Undefined for any other value */
    public static AudioType fromValue(final int value) {
        for (AudioType constant : AudioType.values()) {
            if (constant.value == value) {
                return constant;
            }
        }
        return AudioType.Undefined;
    }
}
