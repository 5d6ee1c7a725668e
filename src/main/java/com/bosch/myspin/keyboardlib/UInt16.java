package com.bosch.myspin.keyboardlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents the UInt16 structure.<br />
 * The field <b>value</b> is the field of the structure.<br />
 * Use the following methods to work with the structure:
 * <ul>
 * <li>{@link #read(DataInputStream)} - to read the structure from the input stream</li>
 * <li>{@link #write(DataOutputStream)} - to write the structure to the output stream</li>
 * <li>{@link #getValue()} - to get the value of this UInt16</li>
 * <li>{@link #setValue(int)} - to set the value of this UInt16</li>
 * </ul>
 */
public class UInt16 {
    /** The value of this UInt16 */
    public short value = 0;

    /**
     * Get the value of this UInt16.
     * @return The value of this UInt16
     */
    public int getValue() {
        // The value is stored as a signed short; masking yields 0..65535, so a stored -1 reads as
        // 65535.
        return value & 0xffff;
    }

    /**
     * Set the value of this UInt16 to the given value.
     * @param value The value to set
     */
    public void setValue(int value) {
        // Only the low 16 bits are kept. For example, 65536 becomes 0 and 70000 becomes 4464.
        this.value = (short) value;
    }

    /**
     * Read this structure from the given DataInputStream.
     * @param dis The DataInputStream to read from
     * @throws IOException If an error occurs
     */
    public void read(DataInputStream dis) throws IOException {
        // Reads two bytes in the byte order of the given stream.
        value = dis.readShort();
    }

    /**
     * Write this structure to the given DataOutputStream.
     * @param dos The DataOutputStream to write to
     * @throws IOException If an error occurs
     */
    public void write(DataOutputStream dos) throws IOException {
        dos.writeShort(value);
    }

    @Override
    public boolean equals(Object obj) {
        return value == ((UInt16) obj).value;
    }

    @Override
    public int hashCode() {
        return Short.valueOf(value).hashCode();
    }

    @Override
    public String toString() {
        // This prints the signed short, so a value of 65535 shows as -1.
        return "UInt16 ( " + value + " )";
    }
}
