/*
 * Wraps a touch list behind a header and lets the list read, write and size itself. read and write
 * both handle the header first and then the list. equals and hashCode defer to the header and the
 * list. The default constructor sets type 33.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketTouchEvent extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public TouchListV11x touch = new TouchListV11x();

    public PacketTouchEvent() {

        header.type = 33;
    }

    @Override
    public int getSize() {

        // This total is right only while TouchListV11x.size matches what its write emits.
        return header.getSize() + touch.size();
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        // The header must be consumed first so the list starts at its first byte.
        header.readFrom( is );
        touch.read( is );
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        touch.write( os );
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

        // Null or another class gives false; otherwise both header and list must be equal.
        boolean equals = false;
        if ( _other instanceof PacketTouchEvent ) {
            PacketTouchEvent other = (PacketTouchEvent) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && touch.equals( other.touch );
        }
        return equals;
    }

    @Override
    public int hashCode() {

        // Matches equals by combining exactly the two compared fields.
        return header.hashCode() ^ touch.hashCode();
    }

    @Override
    public String toString() {

        return "PacketTouchEvent( " + header.toString() + touch.toString() + " )";
    }
}
