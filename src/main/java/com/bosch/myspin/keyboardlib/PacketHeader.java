/*
 * Models the header at the start of every packet here: a one-byte type followed by two 32-bit
 * values, 9 bytes on the wire. The packet classes call its read and write before handling their
 * own fields.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a packet header.
 */
public class PacketHeader {

    public int type;
    public UInt32 sequence;
    public UInt32 checksum;

    {
        // The default type is 1; the packet classes here overwrite it in their own initializers.
        type = 1;
        sequence = new UInt32();
        checksum = new UInt32();
    }

    public int getSize() {
        // 1 byte for type plus 4 each for sequence and checksum.
        return 9;
    }

    public void read(DataReader reader) throws IOException {
        // Masked to 0..255, so a tag such as 131, which the cast writes as the byte -125, reads
        // back as 131.
        type = reader.readByte() & 0xff;
        sequence.read(reader);
        checksum.read(reader);
    }

    public void write(DataWriter writer) throws IOException {
        writer.writeByte((byte) type);
        sequence.write(writer);
        checksum.write(writer);
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        if (o instanceof PacketHeader) {
            PacketHeader header = (PacketHeader) o;

            isEqual = (type == header.type);
            isEqual = isEqual && sequence.equals(header.sequence);
            isEqual = isEqual && checksum.equals(header.checksum);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (Integer.valueOf(type).hashCode() ^ sequence.hashCode());
        result = result ^ checksum.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PacketHeader ( " + "ENUM[ " + type + " ]" + sequence.toString() + checksum.toString() + " )";
    }
}
