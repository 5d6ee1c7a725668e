package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header followed by a touch list whose own size decides the packet length.
 */
public class PacketTouchEvent extends Packet2 {

    /* packet fields */
    public PacketHeader2 header = new PacketHeader2();

    public TouchList2 touch = new TouchList2();

    public PacketTouchEvent() {

        header.type = 33;
    }

    @Override
    public int getSize() {

        // This total is right only while TouchList2.size matches what its write emits.
        return header.getSize() + touch.size();
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        // The touch list is read after the header, and nothing follows it in this packet.
        touch.read( is );
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        touch.write( os );
    }

    @Override
    public void setHeader(PacketHeader2 header) {

        this.header = header;
    }

    @Override
    public PacketHeader2 getHeader() {

        return header;
    }

    @Override
    public boolean equals( Object _other ) {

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

        return header.hashCode() ^ touch.hashCode();
    }

    @Override
    public String toString() {

        return "PacketTouchEvent( " + header.toString() + touch.toString() + " )";
    }
}
