/*
 * Moves a single blockMode byte after the header, with type 39 set by the default constructor and
 * blockMode starting at 1. read, write and getSize all agree on a body of exactly one byte.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketSetBlockMode extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public int blockMode = 1;

    public PacketSetBlockMode() {

        header.type = 39;
    }

    @Override
    public int getSize() {

        return header.getSize() + 1; // uint_8
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        // Masking gives 0 to 255, so a byte 0x80 reads as 128 rather than -128.
        this.blockMode = is.readByte() & 0xFF;
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        // Only the low 8 bits of blockMode are written.
        os.writeByte( (byte) blockMode );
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

        // False for null or another class; true only when header and blockMode both match.
        boolean equals = false;
        if ( _other instanceof PacketSetBlockMode ) {
            PacketSetBlockMode other = (PacketSetBlockMode) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && blockMode == other.blockMode;
        }
        return equals;
    }

    @Override
    public int hashCode() {

        // Equal packets produce equal hashes: the header hash XOR blockMode.
        return header.hashCode() ^ Integer.valueOf( blockMode ).hashCode();
    }

    @Override
    public String toString() {

        return "PacketSetBlockMode( " + header.toString() + "ENUM[ " + blockMode + " ] )";
    }
}
