package com.bosch.myspin.keyboardlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents the UInt8 structure.<br />
 * The field <b>value</b> is the field of the structure.<br />
 * Use the following methods to work with the structure:
 * <ul>
 * <li>{@link #read(DataInputStream)} - to read the structure from the input stream</li>
 * <li>{@link #write(DataOutputStream)} - to write the structure to the output stream</li>
 * <li>{@link #getValue()} - to get the value of this UInt8</li>
 * <li>{@link #setValue(int)} - to set the value of this UInt8</li>
 * </ul>
 */
public class UInt8 {

    /** The value of this UInt8 */
    public byte value = 0;

    /**
     * Get the value of this UInt8.
     * @return The value of this UInt8
     */
    public int getValue() {
        // Masking turns the signed byte into 0..255, so a stored -1 reads as 255.
        return value & 0xff;
    }

    /**
     * Set the value of this UInt8 to the given value.
     * @param value The value to set
     */
    public void setValue(int value) {
        // Only the low 8 bits are kept. For example, 256 becomes 0 and 300 becomes 44.
        this.value = (byte) value;
    }

    /**
     * Read this structure from the given DataInputStream.
     * @param dis The DataInputStream to read from
     * @throws IOException If an error occurs
     */
    public void read(DataInputStream dis) throws IOException {
        // The raw signed byte is stored; getValue applies the unsigned view.
        value = dis.readByte();
    }

    /**
     * Write this structure to the given DataOutputStream.
     * @param dos The DataOutputStream to write to
     * @throws IOException If an error occurs
     */
    public void write(DataOutputStream dos) throws IOException {
        dos.writeByte(value);
    }

    @Override
    public boolean equals(Object obj) {
        return value == ((UInt8) obj).value;
    }

    @Override
    public int hashCode() {
        return Byte.valueOf(value).hashCode();
    }

    @Override
    public String toString() {
        // This prints the signed byte, so a value of 255 shows as -1.
        return "UInt8 ( " + value + " )";
    }
}
