/*
 * Wraps one int that the V12x streams read and write as a 32-bit little-endian value; equality and
 * the hash follow the raw value alone.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * A 32-bit field (timestamps, addresses, lengths, counts).
 * Protocol v1.2 value type, read and written little-endian.
 */
public class CountField {

    /** The raw value as it travels on the wire. */
    public int value;

    public CountField() {
    }

    public CountField(int value) {
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int newValue) {
        // The cast changes nothing, and the value is signed, so a field with all 32 bits set shows
        // as -1 in getValue and toString.
        value = (int) newValue;
    }

    public void read(LittleEndianInputStreamV12x is) throws IOException {
        value = is.readLittleEndianInt();
    }

    public void write(LittleEndianOutputStreamV12x os) throws IOException {
        os.writeLittleEndianInt(value);
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof CountField) && value == ((CountField) obj).value;
    }

    @Override
    public int hashCode() {
        return getValue();
    }

    @Override
    public String toString() {
        return "CountField(" + getValue() + ")";
    }
}
