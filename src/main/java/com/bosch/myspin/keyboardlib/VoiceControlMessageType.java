package com.bosch.myspin.keyboardlib;

/**
 * Voice control message types.
 */
public enum VoiceControlMessageType {
    /**
     * Request message type.
     */
    Request(0x01),

    /**
     * Release message type.
     */
    Release(0x05),
    /**
     * Current audio type message type.
     */
    CurrentAudioType(142),

    /**
     * Undefined message type. Used only as a return value of {@link VoiceControlMessageType#fromValue(int)}.
     */
    Undefined(-1);

    private final int value;

    VoiceControlMessageType(final int value) {
        this.value = value;
    }

    /**
     * @return the message type as int
     */
    public int getValue() {
        return value;
    }

    /**
     * @param value int value, if no message type value matches {@link #Undefined} is returned
     * @return the message type for {@code value}
     */
    public static VoiceControlMessageType fromValue(final int value) {
        // A linear scan over all constants: any unmatched value, and -1 itself, yields Undefined.
        // The values are not contiguous, so ordinal() cannot stand in for getValue().
        for (VoiceControlMessageType messageType : VoiceControlMessageType.values()) {
            if (messageType.value == value) {
                return messageType;
            }
        }
        return VoiceControlMessageType.Undefined;
    }

}
