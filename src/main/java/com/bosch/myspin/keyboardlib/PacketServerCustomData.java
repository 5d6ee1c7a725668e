/*
 * Carries a variable-length block of raw bytes behind a header, a one-byte flags value, a 2-byte
 * id and a 2-byte length, and reads or writes it in little-endian order. The length field drives
 * everything after it: read sizes the buffer from it, write copies that many bytes, getSize counts
 * them, and equals and hashCode look only at that prefix of data. After a buffer is reused,
 * data.length can exceed length, so length is the payload size to rely on.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketServerCustomData extends PacketV11x {

    /* packet fields */
    public PacketHeaderV11x header = new PacketHeaderV11x();

    public int flags = 1;

    public UInt16 id = new UInt16();

    public UInt16 length = new UInt16();

    public byte[] data = null;

    public PacketServerCustomData() {

        header.type = 68;
    }

    @Override
    public int getSize() {

        // For a length of 10 this is header size + 5 + 10: one flag byte, two 2-byte fields, then
        // one byte per payload byte.
        return header.getSize() + 1 // uint_8
                + 2 // uint_16
                + 2 // uint_16
                + length.getValue() * 1; // uint_8
    }

    @Override
    public void read(LittleEndianInputStream is) throws IOException {

        header.readFrom( is );
        this.flags = is.readByte() & 0xFF;
        id.read( is );
        length.read( is );
        // An existing buffer is reused when it already holds enough bytes, so reading a short
        // packet after a long one keeps the larger array and leaves the old bytes past length in
        // place.
        if ( this.data == null || this.data.length < length.getValue() ) {
            this.data = new byte[length.getValue()];
        }
        // Fills only the first length bytes of the buffer, starting at index 0.
        is.read( this.data, 0, length.getValue() );
    }

    @Override
    public void write(LittleEndianOutputStream os) throws IOException {

        header.writeTo( os );
        os.writeByte( (byte) flags );
        id.write( os );
        length.write( os );
        // With data null the payload bytes are skipped and only the header and the three fixed
        // fields go out.
        if ( data != null ) {
            os.write( this.data, 0, length.getValue() );
        }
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
        if ( _other instanceof PacketServerCustomData ) {
            PacketServerCustomData other = (PacketServerCustomData) _other;
            equals = true;
            equals = equals && header.equals( other.header );
            equals = equals && flags == other.flags;
            equals = equals && id.equals( other.id );
            equals = equals && length.equals( other.length );
            // Bytes are compared only up to length, so leftover bytes beyond it in a reused buffer
            // do not affect equality.
            for ( int i = 0; i < this.length.getValue() && equals; i++ ) {
                equals = equals && data[i] == other.data[i] ? true : false;
            }

        }
        return equals;
    }

    @Override
    public int hashCode() {

        int dataHash = 0;
        for ( int i = 0; i < this.length.getValue(); i++ ) {
            // Folds the first length bytes as a base-31 polynomial over their signed values; data
            // {1, 2} gives 31 * 1 + 2 = 33.
            dataHash = 31 * dataHash + data[i];
        }
        return header.hashCode() ^ Integer.valueOf( flags ).hashCode() ^ id.hashCode() ^ length.hashCode()
                ^ dataHash;
    }

    @Override
    public String toString() {

        return "PacketServerCustomData( " + header.toString() + "ENUM[ " + flags + " ]" + id.toString()
                + length.toString() + " )";
    }
}
