package com.bosch.myspin.keyboardlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents the UInt32 structure.<br />
 * The field <b>value</b> is the field of the structure.<br />
 * Use the following methods to work with the structure:
 * <ul>
 * <li>{@link #read(DataInputStream)} - to read the structure from the input stream</li>
 * <li>{@link #write(DataOutputStream)} - to write the structure to the output stream</li>
 * <li>{@link #getValue()} - to get the value of this UInt32</li>
 * <li>{@link #setValue(int)} - to set the value of this UInt32</li>
 * </ul>
 */
public class UInt32 {
    /** The value of this UInt32 */
    public int value = 0;

    /**
     * Get the value of this UInt32.
     * @return The value of this UInt32
     */
    public int getValue() {
        // Unlike UInt8 and UInt16, no masking is applied. A wire value of 0xFFFFFFFF comes back as
        // -1.
        return value;
    }

    /**
     * Set the value of this UInt32 to the given value.
     * @param value The value to set
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Read this structure from the given DataInputStream.
     * @param dis The DataInputStream to read from
     * @throws IOException If an error occurs
     */
    public void read(DataInputStream dis) throws IOException {
        // Reads four bytes in the byte order of the given stream.
        value = dis.readInt();
    }

    /**
     * Write this structure to the given DataOutputStream.
     * @param dos The DataOutputStream to write to
     * @throws IOException If an error occurs
     */
    public void write(DataOutputStream dos) throws IOException {
        dos.writeInt(value);
    }

    @Override
    public boolean equals(Object obj) {
        return value == ((UInt32) obj).value;
    }

    @Override
    public int hashCode() {
        // Both equals and hashCode use the raw int, so values that compare equal also hash alike.
        return Integer.valueOf(value).hashCode();
    }

    @Override
    public String toString() {
        return "UInt32 ( " + value + " )";
    }
}
