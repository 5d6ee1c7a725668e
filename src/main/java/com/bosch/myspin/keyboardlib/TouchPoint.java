package com.bosch.myspin.keyboardlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents the Touch structure.<br />
 * The four fields <b>type</b>, <b>positionX</b>, <b>positionY</b> and <b>timestamp</b>
 *  are the fields of the structure.<br />
 * Use the following methods to work with the structure:
 * <ul>
 * <li>{@link #getSize()} - to get the size of the structure</li>
 * <li>{@link #read(DataInputStream)} - to read the structure from the input stream</li>
 * <li>{@link #write(DataOutputStream)} - to write the structure to the output stream</li>
 * </ul>
 */
public class TouchPoint {

    /** Type of the touch event */
    public int type = 1;
    /** X coordinate of the touch position */
    public UInt16 positionX = new UInt16();
    /** Y coordinate of the touch position */
    public UInt16 positionY = new UInt16();
    /** Timestamp of the event */
    public UInt32 timestamp = new UInt32();

    /**
     * Get the size of this structure in bytes.
     * @return The size of the structure in bytes
     */
    public int getSize() {
        // One type byte, two 2-byte coordinates and a 4-byte timestamp: 1 + 2 * 2 + 4 = 9 bytes
        // for every touch.
        return (2 * 2) + 4 + 1;
    }

    /**
     * Read this structure from the given DataInputStream.
     * @param dis The DataInputStream to read from
     * @throws IOException If an error occurs
     */
    public void read(DataInputStream dis) throws IOException {
        // The field order here is the wire order. The write method must emit type, X, Y and
        // timestamp in the same sequence.
        type = dis.readByte() & 0xff;
        positionX.read(dis);
        positionY.read(dis);
        timestamp.read(dis);
    }

    /**
     * Write this structure to the given DataOutputStream.
     * @param dos The DataOutputStream to write to
     * @throws IOException If an error occurs
     */
    public void write(DataOutputStream dos) throws IOException {
        // The cast keeps only the low 8 bits of type, so a value above 255 does not come back
        // unchanged from read.
        dos.writeByte((byte) type);
        positionX.write(dos);
        positionY.write(dos);
        timestamp.write(dos);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof TouchPoint) {
            TouchPoint other = (TouchPoint) obj;
            equal = type == other.type;
            equal = equal && positionX.equals(other.positionX);
            equal = equal && positionY.equals(other.positionY);
            equal = equal && timestamp.equals(other.timestamp);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // The hash uses the same four fields as equals, so equal touches hash alike.
        return Integer.valueOf(type).hashCode() ^ positionX.hashCode() ^ positionY.hashCode()
                ^ timestamp.hashCode();
    }

    @Override
    public String toString() {
        return "Touch ( ENUM[ " + type + " ]" + positionX.toString() + positionY.toString() + timestamp.toString()
                + " )";
    }
}
