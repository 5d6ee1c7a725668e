/*
 * Wraps a single byte that is stored signed but reported unsigned through getValue and getCount.
 * read and write move the raw byte unchanged, and equals and hashCode agree because both depend
 * only on that byte.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * An unsigned 8-bit field (counts, states, options).
 * Protocol v1.2 value type, read and written little-endian.
 */
public class PacketStateData {

    /** The raw value as it travels on the wire. */
    public byte value;

    public PacketStateData() {
    }

    public PacketStateData(int value) {
        setValue(value);
    }

    public int getValue() {
        // The & 0xFF maps the signed byte to 0..255, so a stored -1 reports 255.
        return value & 0xFF;
    }

    public void setValue(int newValue) {
        // Only the low 8 bits are kept: setValue(256) stores 0, and setValue(-1) later reports
        // 255.
        value = (byte) newValue;
    }

    /** @return the value as a count */
    public int getCount() {
        return getValue();
    }

    public void read(LittleEndianInputStreamV12x is) throws IOException {
        value = is.readByte();
    }

    public void write(LittleEndianOutputStreamV12x os) throws IOException {
        os.writeByte(value);
    }

    @Override
    public boolean equals(Object obj) {
        // The raw bytes are compared, so setValue(256) and setValue(0) give equal objects.
        return (obj instanceof PacketStateData) && value == ((PacketStateData) obj).value;
    }

    @Override
    public int hashCode() {
        // Returns the unsigned value, so equal bytes always give equal hashes.
        return getValue();
    }

    @Override
    public String toString() {
        return "PacketStateData(" + getValue() + ")";
    }
}
