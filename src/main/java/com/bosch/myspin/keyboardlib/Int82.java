package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/** 8 bit int */
public class Int82 {

    public byte value;

    public Int82() { this.value = 0; }

    public Int82(final int aValue) { this.value = (byte) aValue; }

    /**
     * Read one byte from LittleEndianInputStream aStream and store it in
     * value.
     */
    public void read(final LittleEndianInputStream2 aStream) throws IOException {
        this.value = aStream.readByte();
    }

    public void write(final LittleEndianOutputStream2 aStream) throws IOException {
        aStream.writeByte( this.value );
    }

    /** Equality method for comparing two objects. */
    @Override
    public boolean equals(final Object aObj) { return this.value == ( (Int82) aObj ).value; }

    /** Get a hash code from the current object. */
    @Override
    public int hashCode() { return Byte.valueOf( value ).hashCode(); }

    /** Debugging method creating a string representation of the object. */
    @Override
    public String toString() { return "Int8 ( " + value + " )"; }
}
