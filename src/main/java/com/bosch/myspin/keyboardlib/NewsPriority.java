package com.bosch.myspin.keyboardlib;

/**
 * Possible priorities for a news message.
 *
 */

public enum NewsPriority {
    /**
     * Values rise with urgency from 1 to 4; fromValue maps them back.
     */
    LOW(1),
    NORMAL(2),
    HIGH(3),
    URGENT(4);

    private int value;

    /**
     * Creates a new enum with the given value.
     *
     * @param value The value, defining the priority's position in the priority list.
     */
    private NewsPriority(final int value) {
        this.value = value;
    }

    /**
     * @return The the priority's position in the priority list.
     */
    public int getValue() {
        return value;
    }

    /**
     * Static factory method for enum instances.
     *
     * @param value The priority's position in the list.
     * @return The corresponding priority, if one is found by value.
     */
    public static NewsPriority fromValue(int value) {
        for (NewsPriority p : NewsPriority.values()) {
            if (p.value == value) {
                return p;
            }
        }

        // Any value outside 1 to 4, such as 0 or 5, has no constant and ends here.
        throw new IllegalArgumentException("The given value is not connected to any enum value.");
    }
}
