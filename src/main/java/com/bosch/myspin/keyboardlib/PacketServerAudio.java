/*
 * Holds one audio message as a header followed by a 4-byte duration, two one-byte values and a
 * 2-byte volume, and moves it to and from little-endian streams. read and write visit the fields
 * in the same order, and getSize adds up the same widths, so all three must change together when a
 * field is added or moved. equals and hashCode cover every field, so a decoded packet can be
 * matched against one built by hand.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketServerAudio extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public UInt32 duration = new UInt32();

    public int sampleFormat = 1;

    public int channelCount = 1;

    public UInt16 volume = new UInt16();

    public PacketServerAudio() {

        // The default constructor puts type 58 into its own header; setHeader or read can later
        // replace or refill that header.
        header.type = 58;
    }

    @Override
    public int getSize() {

        // With a header size of h this comes to h + 8 bytes, matching the four writes after the
        // header in write.
        return header.getSize() + 4 // uint_32
                + 1 // uint_8
                + 1 // uint_8
                + 2; // uint_16
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        duration.read( is );
        // Masking with 0xFF turns the signed byte into 0 to 255, so a byte 0xC8 becomes 200 rather
        // than -56.
        sampleFormat = is.readByte() & 0xFF;
        channelCount = is.readByte() & 0xFF;
        volume.read( is );
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        duration.write( os );
        // The cast keeps only the low 8 bits, so a sampleFormat of 300 would go out as 44.
        os.writeByte( (byte) sampleFormat );
        os.writeByte( (byte) channelCount );
        volume.write( os );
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

        // instanceof is false for null, so null or another class gives false; the && chain stops
        // comparing at the first field that differs.
        boolean equals = false;
        if ( _other instanceof PacketServerAudio ) {
            PacketServerAudio other = (PacketServerAudio) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && duration.equals( other.duration );
            equals = equals && sampleFormat == other.sampleFormat;
            equals = equals && channelCount == other.channelCount;
            equals = equals && volume.equals( other.volume );
        }
        return equals;
    }

    @Override
    public int hashCode() {

        // XOR of the field hashes gives equal packets equal hashes; Integer.valueOf(n).hashCode()
        // is n itself.
        return header.hashCode() ^ duration.hashCode() ^ Integer.valueOf( sampleFormat ).hashCode()
                ^ Integer.valueOf( channelCount ).hashCode() ^ volume.hashCode();
    }

    @Override
    public String toString() {

        return "PacketServerAudio( " + header.toString() + duration.toString() + "ENUM[ " + sampleFormat + " ]ENUM[ " + channelCount + " ]" + volume.toString()
                + " )";
    }
}
