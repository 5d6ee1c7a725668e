package com.bosch.myspin.keyboardlib;

/**
 * Holds known checksum values.
 */
public class ChecksumKeys  {

    /**
     * @return array of checksum values
     */
    public static long[] getChecksumValues() {
        // A new array is built on each call, so callers may change it freely.
        final long[] array = {3224792493L, 2779139997L, 3989704929L};
        return array;
    }
}
