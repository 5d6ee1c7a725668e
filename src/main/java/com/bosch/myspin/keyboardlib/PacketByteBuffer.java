/*
 * Holds one 16-bit field as a signed short, exactly as it travels on the wire, and exposes it as
 * an unsigned int in 0..65535. read and write move two bytes little-endian through the V12x
 * streams. getSize and size both return the unsigned value, so a length stored here can size a
 * payload that follows it. equals compares the raw short, and hashCode uses the unsigned view of
 * the same bits, so the two stay consistent.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * An unsigned 16-bit field (lengths, sizes, flags).
 * Protocol v1.2 value type, read and written little-endian.
 */
public class PacketByteBuffer {

    /** The raw value as it travels on the wire. */
    public short value;

    public PacketByteBuffer() {
    }

    public PacketByteBuffer(int value) {
        setValue(value);
    }

    public int getValue() {
        // Masking undoes sign extension: a stored short of -1 (bits 0xFFFF) returns 65535.
        return value & 0xFFFF;
    }

    public void setValue(int newValue) {
        // Values outside 16 bits are truncated: 70000 is stored as 4464, and -1 reads back as
        // 65535.
        value = (short) newValue;
    }

    /** @return the value as a size (e.g. the byte length of the data that follows) */
    public int getSize() {
        return getValue();
    }

    /** @return the value as a size */
    public int size() {
        return getValue();
    }

    public void read(LittleEndianInputStreamV12x is) throws IOException {
        value = is.readLittleEndianShort();
    }

    public void write(LittleEndianOutputStreamV12x os) throws IOException {
        os.writeLittleEndianShort(value);
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing the raw shorts equals comparing the unsigned values, because the mask is
        // one-to-one over 16 bits.
        return (obj instanceof PacketByteBuffer) && value == ((PacketByteBuffer) obj).value;
    }

    @Override
    public int hashCode() {
        return getValue();
    }

    @Override
    public String toString() {
        return "PacketByteBuffer(" + getValue() + ")";
    }
}
