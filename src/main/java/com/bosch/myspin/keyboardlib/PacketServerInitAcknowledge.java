/*
 * Wraps a single one-byte status behind a header, with type 12 set by the default constructor.
 * read and write handle the header first and then the status byte, and getSize reports the header
 * size plus one to match. Two instances are equal when both header and status match.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketServerInitAcknowledge extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public int status = 0;

    public PacketServerInitAcknowledge() {

        header.type = 12;
    }

    @Override
    public int getSize() {

        return header.getSize() + 1; // uint_8
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        // The 0xFF mask keeps status in the range 0 to 255.
        this.status = is.readByte() & 0xFF;
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        // A status above 255 loses its high bits on write, so 256 goes out as 0.
        os.writeByte( (byte) status );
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
        if ( _other instanceof PacketServerInitAcknowledge ) {
            PacketServerInitAcknowledge other = (PacketServerInitAcknowledge) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && status == other.status;
        }
        return equals;
    }

    @Override
    public int hashCode() {

        // Integer.valueOf(status).hashCode() is simply status, XORed into the header hash.
        return header.hashCode() ^ Integer.valueOf( status ).hashCode();
    }

    @Override
    public String toString() {

        return "PacketServerInitAcknowledge( " + header.toString() + "ENUM[ " + status + " ] )";
    }
}
