/*
 * Describes a pixel format as two plain byte values and a UInt8 pixelLayout, each one byte on the
 * wire, after the header. read and write follow the order bitsPerPixel, bytesPerPixel,
 * pixelLayout, and getSize counts header size + 3 to match. The default constructor sets type 21
 * and starts both byte fields at 1.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketSetPixelFormat extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public int bitsPerPixel = 1;

    public int bytesPerPixel = 1;

    public UInt8 pixelLayout = new UInt8();

    public PacketSetPixelFormat() {

        header.type = 21;
    }

    @Override
    public int getSize() {

        return header.getSize() + 1 // uint_8
                + 1 // uint_8
                + 1; // uint_8
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        // Each byte is masked into 0 to 255, so a value such as 32 or 200 comes back unchanged.
        this.bitsPerPixel = is.readByte() & 0xFF;
        this.bytesPerPixel = is.readByte() & 0xFF;
        // pixelLayout reads its own single byte, which keeps it last in the body.
        pixelLayout.read( is );
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        // Only the low 8 bits of each value are sent, so 256 would go out as 0.
        os.writeByte( (byte) bitsPerPixel );
        os.writeByte( (byte) bytesPerPixel );
        pixelLayout.write( os );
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

        // Null or another class gives false; otherwise all four fields must match.
        boolean equals = false;
        if ( _other instanceof PacketSetPixelFormat ) {
            PacketSetPixelFormat other = (PacketSetPixelFormat) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && bitsPerPixel == other.bitsPerPixel;
            equals = equals && bytesPerPixel == other.bytesPerPixel;
            equals = equals && pixelLayout.equals( other.pixelLayout );
        }
        return equals;
    }

    @Override
    public int hashCode() {

        // If bitsPerPixel equals bytesPerPixel their terms cancel under XOR, as with 4 and 4
        // giving 0.
        return header.hashCode() ^ Integer.valueOf( bitsPerPixel ).hashCode() ^ Integer.valueOf( bytesPerPixel ).hashCode()
                ^ pixelLayout.hashCode();
    }

    @Override
    public String toString() {

        return "PacketSetPixelFormat( " + header.toString() + "ENUM[ " + bitsPerPixel + " ]ENUM[ " + bytesPerPixel + " ]" + pixelLayout.toString()
                + " )";
    }
}
