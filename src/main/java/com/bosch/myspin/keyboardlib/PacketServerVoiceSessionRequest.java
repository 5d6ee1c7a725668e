/*
 * Sends or receives one sessionType byte after the header, with type 62 set by the default
 * constructor. read and write both handle the header first, then the single byte, and getSize
 * counts header size + 1 to match.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketServerVoiceSessionRequest extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public int sessionType = 0;

    public PacketServerVoiceSessionRequest() {

        header.type = 62;
    }

    @Override
    public int getSize() {

        return header.getSize() + 1; // uint_8
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        // The 0xFF mask keeps sessionType between 0 and 255.
        this.sessionType = is.readByte() & 0xFF;
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        // The cast keeps the low 8 bits, so 258 would be written as 2.
        os.writeByte( (byte) sessionType );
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

        // instanceof rejects null and other classes, so those compare as false.
        boolean equals = false;
        if ( _other instanceof PacketServerVoiceSessionRequest ) {
            PacketServerVoiceSessionRequest other = (PacketServerVoiceSessionRequest) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && sessionType == other.sessionType;
        }
        return equals;
    }

    @Override
    public int hashCode() {

        // Integer.valueOf(sessionType).hashCode() equals sessionType, so the result is the header
        // hash XOR sessionType.
        return header.hashCode() ^ Integer.valueOf( sessionType ).hashCode();
    }

    @Override
    public String toString() {

        return "PacketServerVoiceSessionRequest( " + header.toString() + "ENUM[ " + sessionType + " ] )";
    }
}
