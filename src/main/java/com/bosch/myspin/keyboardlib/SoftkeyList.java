package com.bosch.myspin.keyboardlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents the SoftkeyList structure.<br />
 * The two fields <b>header</b> and <b>keys</b> are the fields of the structure.<br />
 * Use the following methods to work with the structure:
 * <ul>
 * <li>{@link #getSize()} - to get the size of the structure</li>
 * <li>{@link #read(DataInputStream)} - to read the structure from the input stream</li>
 * <li>{@link #write(DataOutputStream)} - to write the structure to the output stream</li>
 * </ul>
 */
public class SoftkeyList {

    /** Number of Softkeys */
    public UInt8 header = new UInt8();
    /** Softkey values, one byte each */
    public int[] keys = null;

    /**
     * Get the size of this structure in bytes.
     * @return The size of the structure in bytes
     */
    public int getSize() {
        // One count byte followed by one byte per key; with header 3 the size is 1 * 3 + 1 = 4.
        return (1 * header.getValue()) + 1;
    }

    /**
     * Read this structure from the given DataInputStream.
     * @param dis The DataInputStream to read from
     * @throws IOException If an error occurs
     */
    public void read(DataInputStream dis) throws IOException {
        header.read(dis);
        // The existing array is reused when it has enough slots, so keys.length may exceed the
        // count; only the first header.getValue() entries belong to the last read.
        if (keys == null || keys.length < header.getValue()) {
            keys = new int[header.getValue()];
        }
        for (int i = 0; i < header.getValue(); i ++) {
            // Masking with 0xff keeps each key in 0..255 instead of a negative byte value.
            keys[i] = dis.readByte() & 0xff;
        }
    }

    /**
     * Write this structure to the given DataOutputStream.
     * @param dos The DataOutputStream to write to
     * @throws IOException If an error occurs
     */
    public void write(DataOutputStream dos) throws IOException {
        header.write(dos);
        // Exactly header.getValue() keys are written, so keys must hold at least that many
        // entries.
        for (int i = 0; i < header.getValue(); i ++) {
            dos.writeByte(keys[i]);
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof SoftkeyList) {
            SoftkeyList other = (SoftkeyList) obj;
            equal = header.equals(other.header);
            // Only the first header.getValue() keys are compared, so spare slots left from a
            // larger earlier read do not affect equality.
            for (int i = 0; i < header.getValue() && equal; i ++) {
                if (equal && keys[i] == other.keys[i]) {
                    equal = true;
                } else {
                    equal = false;
                }
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        int hash = header.hashCode();
        if (keys != null) {
            for (int i = 0; i < header.getValue() && i < keys.length; i ++) {
                hash = 31 * hash + keys[i];
            }
        }
        return hash;
    }

    @Override
    public String toString() {
        return "SoftkeyList ( " + header.toString() + " )";
    }
}
