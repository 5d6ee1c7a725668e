/*
 * Carries a soft key event as keyCode and keyAction, one byte each, after the header. read, write
 * and getSize agree on a two-byte body, and the default constructor sets type 31 with both values
 * starting at 1.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketSoftkeyEvent extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public int keyCode = 1;

    public int keyAction = 1;

    public PacketSoftkeyEvent() {

        header.type = 31;
    }

    @Override
    public int getSize() {

        return header.getSize() + 1 // uint_8
                + 1; // uint_8
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        // Both bytes are masked into 0 to 255; keyCode is read before keyAction, as write sends
        // them.
        this.keyCode = is.readByte() & 0xFF;
        this.keyAction = is.readByte() & 0xFF;
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        // The casts keep the low 8 bits, so 256 would be sent as 0.
        os.writeByte( (byte) keyCode );
        os.writeByte( (byte) keyAction );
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

        // False for null or another class; otherwise header, keyCode and keyAction must all match.
        boolean equals = false;
        if ( _other instanceof PacketSoftkeyEvent ) {
            PacketSoftkeyEvent other = (PacketSoftkeyEvent) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && keyCode == other.keyCode;
            equals = equals && keyAction == other.keyAction;
        }
        return equals;
    }

    @Override
    public int hashCode() {

        // Equal keyCode and keyAction cancel under XOR, for example 3 ^ 3 = 0, leaving only the
        // header hash.
        return header.hashCode() ^ Integer.valueOf( keyCode ).hashCode() ^ Integer.valueOf( keyAction ).hashCode();
    }

    @Override
    public String toString() {

        return "PacketSoftkeyEvent( " + header.toString() + "ENUM[ " + keyCode + " ]ENUM[ " + keyAction + " ] )";
    }
}
