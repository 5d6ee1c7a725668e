/*
 * Carries a rectangle as four 2-byte values x, y, width and height after the header, each handled
 * by a UInt16 that reads and writes itself. read, write and getSize all use the order x, y, width,
 * height; swapping any two would hand the other side the wrong value. The default constructor sets
 * type 27.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketSetFrameSize extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public UInt16 x = new UInt16();

    public UInt16 y = new UInt16();

    public UInt16 width = new UInt16();

    public UInt16 height = new UInt16();

    public PacketSetFrameSize() {

        header.type = 27;
    }

    @Override
    public int getSize() {

        // With a header size of h, the packet is h + 8 bytes.
        return header.getSize() + 2 + 2 + 2 + 2; // 4 x uint_16
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        // Read order must match the write order below, or x and y would be exchanged with width
        // and height.
        x.read( is );
        y.read( is );
        width.read( is );
        height.read( is );
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        x.write( os );
        y.write( os );
        width.write( os );
        height.write( os );
    }

    @Override
    public void setHeader(PacketHeaderV11x header) {

        this.header = header;
    }

    @Override
    public PacketHeaderV11x getHeader() {

        return header;
    }

    @Override
    public boolean equals( Object _other ) {

        boolean equals = false;
        if ( _other instanceof PacketSetFrameSize ) {
            // Returns true only when all five fields match; null or another class gives false.
            PacketSetFrameSize other = (PacketSetFrameSize) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && x.equals( other.x );
            equals = equals && y.equals( other.y );
            equals = equals && width.equals( other.width );
            equals = equals && height.equals( other.height );
        }
        return equals;
    }

    @Override
    public int hashCode() {

        // XOR ignores order, so swapping x and y gives the same hash even though equals tells the
        // two apart.
        return header.hashCode() ^ x.hashCode() ^ y.hashCode() ^ width.hashCode() ^ height.hashCode();
    }

    @Override
    public String toString() {

        return "PacketSetFrameSize( " + header.toString() + x.toString() + y.toString() + width.toString()
                + height.toString() + " )";
    }
}
