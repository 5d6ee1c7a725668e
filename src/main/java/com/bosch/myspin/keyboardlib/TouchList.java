package com.bosch.myspin.keyboardlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents the TouchList structure.<br />
 * The fields <b>header</b> and <b>touches</b> are the fields of the structure.
 * Use the following methods to work with the structure:
 * <ul>
 * <li>{@link #getSize()} - to get the size of the structure</li>
 * <li>{@link #read(DataInputStream)} - to read the structure from the input stream</li>
 * <li>{@link #write(DataOutputStream)} - to write the structure to the output stream</li>
 * <li>{@link #getDataSize()} - to get the size of only the data (without header)</li>
 * </ul>
 */
public class TouchList {

    /** Number of touches in the list */
    public UInt8 header = new UInt8();
    /** Array of the touch points in this list */
    public TouchPoint[] touches = null;

    /**
     * Get the size of this structure in bytes.
     * @return The size of the structure in bytes
     */
    public int getSize() {
        // One count byte plus 9 bytes per touch; two touches give 2 * 9 + 1 = 19.
        return getDataSize() + 1;
    }

    /**
     * Read this structure from the given DataInputStream.
     * @param dis The DataInputStream to read from
     * @throws IOException If an error occurs
     */
    public void read(DataInputStream dis) throws IOException {
        header.read(dis);
        // The array is reused when it is large enough, and its TouchPoint objects are overwritten
        // in place. A caller holding a touch from an earlier read sees it change.
        if (touches == null || touches.length < header.getValue()) {
            touches = new TouchPoint[header.getValue()];
        }
        for (int i = 0; i < header.getValue(); i ++) {
            // Slots are filled lazily. A reused array may still hold points from an earlier read
            // beyond the current count.
            if (touches[i] == null) {
                touches[i] = new TouchPoint();
            }
            touches[i].read(dis);
        }
    }

    /**
     * Write this structure to the given DataOutputStream.
     * @param dos The DataOutputStream to write to
     * @throws IOException If an error occurs
     */
    public void write(DataOutputStream dos) throws IOException {
        header.write(dos);
        // The touches array must hold at least header.getValue() non-null points.
        for (int i = 0; i < header.getValue(); i ++) {
            touches[i].write(dos);
        }
    }

    /**
     * Get the size of the data of this structure in bytes (i.e. without header field).
     * @return The size of the data of this structure in bytes
     */
    public int getDataSize() {
        int size = 0;
        // Only the first header.getValue() touches are summed, and each of them must be non-null.
        for (int i = 0; i < header.getValue(); i ++) {
            size += touches[i].getSize();
        }
        return size;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof TouchList) {
            TouchList other = (TouchList) obj;
            equal = header.equals(other.header);
            // Only the first header.getValue() touches are compared; stale slots beyond the count
            // are ignored.
            for (int i = 0; i < header.getValue() && equal; i ++) {
                if (equal && touches[i].equals(other.touches[i])) {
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
        for (int i = 0; i < header.getValue(); i ++) {
            hash = 31 * hash + touches[i].hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        return "TouchList ( " + header.toString() + " )";
    }
}
