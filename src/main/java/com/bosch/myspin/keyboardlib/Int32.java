/*
 * Wraps a single int that is read from a stream as a little-endian 32-bit value. Equality, hashing
 * and the debug string all depend only on that value.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/** 32 bit little endian int */
public class Int32 {

    /**
     * Public and mutable; starts at 0 and is overwritten by read.
     */
    public int value;

    public Int32() { this.value = 0; }

    /** Get the current contained value */
    public int getValue() { return this.value; }

    /**
     * Read little endian 32 bit int from stream and store into value member
     * variable.
     */
    public void read(final LittleEndianInputStreamV12x aStream) throws IOException {
        this.value = aStream.readLittleEndianInt();
    }

    /** Equality method for comparing two objects. */
    @Override
    public boolean equals(final Object aObj) { return this.value == ( (Int32) aObj ).value; }

    /** Get a hash code from the current object. */
    @Override
    public int hashCode() { return Integer.valueOf( value ).hashCode(); }

    /** Debugging method creating a string representation of the object. */
    @Override
    public String toString() { return "Int32 ( " + value + " )"; }
}
