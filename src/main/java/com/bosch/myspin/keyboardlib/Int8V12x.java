/*
 * Wraps a single signed byte that the V12x streams read and write as is; byte order does not apply
 * to it.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/** 8 bit int */
public class Int8V12x {

    public byte value;

    public Int8V12x() { this.value = 0; }

    /**
     * Only the low eight bits are kept: 200 becomes -56 and 256 becomes 0.
     */
    public Int8V12x(final int aValue) { this.value = (byte) aValue; }

    /**
     * Read one byte from LittleEndianInputStream aStream and store it in
     * value.
     */
    public void read(final LittleEndianInputStreamV12x aStream) throws IOException {
        // readByte throws EOFException when no byte is left.
        this.value = aStream.readByte();
    }

    public void write(final LittleEndianOutputStreamV12x aStream) throws IOException {
        aStream.writeByte( this.value );
    }

    /** Equality method for comparing two objects. */
    @Override
    public boolean equals(final Object aObj) { return this.value == ( (Int8V12x) aObj ).value; }

    /** Get a hash code from the current object. */
    @Override
    public int hashCode() { return Byte.valueOf( value ).hashCode(); }

    /** Debugging method creating a string representation of the object. */
    @Override
    public String toString() { return "Int8 ( " + value + " )"; }
}
