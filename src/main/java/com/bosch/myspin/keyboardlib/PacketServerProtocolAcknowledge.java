/*
 * Encodes a header plus one status byte, stamped with type 2 when built with the default
 * constructor. read, write and getSize agree on the header followed by exactly one byte, so the
 * packet is header size + 1 bytes long.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketServerProtocolAcknowledge extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public int status = 0;

    public PacketServerProtocolAcknowledge() {

        header.type = 2;
    }

    @Override
    public int getSize() {

        return header.getSize() + 1; // uint_8
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        // Masking the signed byte gives 0 to 255, so a byte 0xFF reads as 255, not -1.
        this.status = is.readByte() & 0xFF;
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        // The cast keeps the low 8 bits; status 257 would be sent as 1.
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

        // Returns false for null or another class, otherwise true only when header and status both
        // match.
        boolean equals = false;
        if ( _other instanceof PacketServerProtocolAcknowledge ) {
            PacketServerProtocolAcknowledge other = (PacketServerProtocolAcknowledge) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && status == other.status;
        }
        return equals;
    }

    @Override
    public int hashCode() {

        // Equal header and status give equal hashes, keeping hashCode consistent with equals.
        return header.hashCode() ^ Integer.valueOf( status ).hashCode();
    }

    @Override
    public String toString() {

        return "PacketServerProtocolAcknowledge( " + header.toString() + "ENUM[ " + status + " ] )";
    }
}
