/*
 * A support-library Pair under its own name; it adds no behaviour, so equality and hashing are
 * Pair's.
 */
package com.bosch.myspin.keyboardlib;

import android.support.v4.util.Pair;

/**
 * Two values kept together (a device address and its state, a name and a phone number, a
 * position and an entry ...), read through {@link #first} and {@link #second}.
 */
public class AddressStatePair<F, S> extends Pair<F, S> {

    public AddressStatePair(F first, S second) {
        super(first, second);
    }
}
