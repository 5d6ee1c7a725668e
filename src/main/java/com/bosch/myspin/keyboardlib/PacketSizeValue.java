/*
 * Holds one framebuffer rectangle as four UInt16 fields, read and written in x, y, width, height
 * order through DataReader and DataWriter. getSize is a fixed 8 bytes rather than a sum over the
 * fields. equals compares all four fields, and hashCode XORs them.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Protocol v1.0 screen area: position and size of a framebuffer region, four 16-bit values.
 */
public class PacketSizeValue {

    public UInt16 x = new UInt16();
    public UInt16 y = new UInt16();
    public UInt16 width = new UInt16();
    public UInt16 height = new UInt16();

    /** @return the size in bytes on the wire */
    public int getSize() {
        // The fixed 8 is two bytes for each of the four UInt16 fields, and it has to change if the
        // set of fields changes.
        return 8;
    }

    public void read(DataReader stream) throws IOException {
        x.read(stream);
        y.read(stream);
        width.read(stream);
        height.read(stream);
    }

    public void write(DataWriter stream) throws IOException {
        x.write(stream);
        y.write(stream);
        width.write(stream);
        height.write(stream);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PacketSizeValue)) {
            return false;
        }
        PacketSizeValue o = (PacketSizeValue) obj;
        // The && chain stops at the first field that differs.
        return x.equals(o.x) && y.equals(o.y) && width.equals(o.width) && height.equals(o.height);
    }

    @Override
    public int hashCode() {
        return x.hashCode() ^ y.hashCode() ^ width.hashCode() ^ height.hashCode();
    }

    @Override
    public String toString() {
        // For x 10, y 20, width 300 and height 400, the result is PacketSizeValue(10,20 300x400).
        return "PacketSizeValue(" + x.getValue() + "," + y.getValue() + " " + width.getValue() + "x"
                + height.getValue() + ")";
    }
}
