/*
 * Decodes and encodes a packet made of a header, an encoded title string, a one-byte mode, a
 * softkey list, a 4-byte count and a second encoded string. title, entries and extra size and
 * serialise themselves, so this class only fixes their order and places the two scalar fields
 * between them. getSize sums the same parts as write, and read must consume them in that order or
 * every later field is taken from the wrong bytes. equals and hashCode cover all six fields.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketServerInit extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public EncodedStringV11x title = new EncodedStringV11x();

    public int mode = 0;

    public SoftkeyListV11x entries = new SoftkeyListV11x();

    public int count = 0;

    public EncodedStringV11x extra = new EncodedStringV11x();

    public PacketServerInit() {

        header.type = 14;
    }

    @Override
    public int getSize() {

        // Only mode and count add fixed widths, 1 and 4 bytes; the other parts report their own
        // encoded size.
        return header.getSize() + title.size() + 1 // uint_8
                + entries.size() + 4 // int_32
                + extra.size();
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        title.read( is );
        // Masked to 0 to 255 so a high byte is not read back as negative.
        this.mode = is.readByte() & 0xFF;
        entries.read( is );
        // Unlike mode, count takes four bytes and keeps its sign; write mirrors this with
        // writeLittleEndianInt.
        this.count = is.readLittleEndianInt();
        extra.read( is );
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        title.write( os );
        // Only the low 8 bits of mode are written.
        os.writeByte( (byte) mode );
        entries.write( os );
        os.writeLittleEndianInt( count );
        extra.write( os );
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

        // Null or any other class yields false; the chain stops at the first field that differs.
        boolean equals = false;
        if ( _other instanceof PacketServerInit ) {
            PacketServerInit other = (PacketServerInit) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && title.equals( other.title );
            equals = equals && mode == other.mode;
            equals = equals && entries.equals( other.entries );
            equals = equals && count == other.count;
            equals = equals && extra.equals( other.extra );
        }
        return equals;
    }

    @Override
    public int hashCode() {

        return header.hashCode() ^ title.hashCode() ^ Integer.valueOf( mode ).hashCode() ^ entries.hashCode()
                ^ Integer.valueOf( count ).hashCode() ^ extra.hashCode();
    }

    @Override
    public String toString() {

        return "PacketServerInit( " + header.toString() + title.toString() + "ENUM[ " + mode + " ]"
                + entries.toString() + "ENUM[ " + count + " ]" + extra.toString() + " )";
    }
}
