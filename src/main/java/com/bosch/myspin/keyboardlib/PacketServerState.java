/*
 * Reads and writes a two-byte body after the header: mode as a masked plain byte and config
 * through a UInt8 that reads and writes itself. Both take one byte on the wire, which is why
 * getSize adds 1 + 1. The default constructor sets type 36 and starts mode at 1.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketServerState extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public int mode = 1;

    public UInt8 config = new UInt8();

    public PacketServerState() {

        header.type = 36;
    }

    @Override
    public int getSize() {

        return header.getSize() + 1 // uint_8
                + 1; // uint_8
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        // The mask maps the signed byte to 0 to 255 before it is stored.
        this.mode = is.readByte() & 0xFF;
        // config is read after mode; write keeps the same order so the two bytes stay paired.
        config.read( is );
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        // Only the low 8 bits of mode go out.
        os.writeByte( (byte) mode );
        config.write( os );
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

        // Null or a different class gives false; the chain stops at the first mismatch.
        boolean equals = false;
        if ( _other instanceof PacketServerState ) {
            PacketServerState other = (PacketServerState) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && mode == other.mode;
            equals = equals && config.equals( other.config );
        }
        return equals;
    }

    @Override
    public int hashCode() {

        // When mode and the config hash are equal they cancel under XOR, leaving just the header
        // hash.
        return header.hashCode() ^ Integer.valueOf( mode ).hashCode() ^ config.hashCode();
    }

    @Override
    public String toString() {

        return "PacketServerState( " + header.toString() + "ENUM[ " + mode + " ]" + config.toString() + " )";
    }
}
