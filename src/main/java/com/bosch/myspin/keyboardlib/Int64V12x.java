/*
 * Wraps a long that the V12x streams read and write as eight little-endian bytes; equality and
 * hashing use only the value.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/** 64 bit little endian int. */
public class Int64V12x {

    public long value;

    public Int64V12x() { this.value = 0; }

    public Int64V12x(final long aValue) { this.value = aValue; }

    /**
     * Size of the int64 type.
     * 
     * @return 8 Bytes are used for 64 bit ints.
     */
    public int size() { return 8; }

    /**
     * Read little endian 64 bit int from stream and store into value member
     * variable.
     */
    public void read(final LittleEndianInputStreamV12x aStream) throws IOException {
        // readLittleEndianLong reads exactly eight bytes and throws EOFException if the stream
        // ends sooner.
        this.value = aStream.readLittleEndianLong();
    }

    /** Write little endian 64 bit into stream as readable in read-method. */
    public void write(final LittleEndianOutputStreamV12x aStream) throws IOException {
        // Example: 1 is written as the byte 01 followed by seven 00 bytes, the order read()
        // expects.
        aStream.writeLittleEndianLong( this.value );
    }

    @Override
    /** Equality method for comparing two objects. */
    public boolean equals(final Object aObj) { return this.value == ( (Int64V12x) aObj ).value; }

    /** Get a hash code from the current object. */
    @Override
    public int hashCode() { return Long.valueOf( value ).hashCode(); }

    /** Debugging method creating a string representation of the object. */
    @Override
    public String toString() { return "Int64 ( " + value + " )"; }
}
