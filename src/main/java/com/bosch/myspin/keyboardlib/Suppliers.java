/*
 * Only groups supplier interfaces; the private constructor keeps the holder class from being
 * instantiated.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Suppliers an audio channel consumer may offer besides taking actions.
 */
public final class Suppliers {

    private Suppliers() {
    }

    /** Tells whether the channel is playing audio now. */
    public interface StatusSupplier {
        boolean getStatus();
    }
}
