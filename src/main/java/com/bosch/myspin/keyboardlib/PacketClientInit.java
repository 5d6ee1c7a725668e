/*
 * Models one packet as a header followed by an encoded string, two 16-bit values, three one-byte
 * flags and a 32-bit value, and converts it to and from a byte stream. read and write walk the
 * fields in the same fixed order, so bytes produced by write can be parsed back by read. getSize
 * reports the byte count that write produces. equals, hashCode and toString cover every field, the
 * header included.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a client init packet.
 */
public class PacketClientInit extends Packet {

    public PacketHeader header;
    public EncodedString origin;
    public UInt16 clipRegion;
    public UInt16 dirtyRegion;
    public int flagOne;
    public int flagTwo;
    public int flagThree;
    public UInt32 extra;

    {
        // Instance initializer defaults: the header type is set to 11, so a new packet carries
        // this tag unless setHeader replaces the header. The three flags start at 0, 2 and 1.
        header = new PacketHeader();
        header.type = 11;
        origin = new EncodedString();
        clipRegion = new UInt16();
        dirtyRegion = new UInt16();
        flagOne = 0;
        flagTwo = 2;
        flagThree = 1;
        extra = new UInt32();
    }

    @Override
    public int getSize() {
        // The header and string sizes come from their own getSize, since the string's length can
        // vary. The literals cover the fixed fields: 2 + 2 for the two UInt16 values, 1 + 1 + 1
        // for the flags and 4 for extra, so 11 bytes beyond the header and string.
        return header.getSize() + origin.getSize() + 2 + 2 + 1 + 1 + 1 + 4;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        origin.read(reader);
        clipRegion.read(reader);
        dirtyRegion.read(reader);
        // Masking with 0xff turns the signed byte into 0..255, so a byte 0xFF reads as 255 rather
        // than -1.
        flagOne = reader.readByte() & 0xff;
        flagTwo = reader.readByte() & 0xff;
        flagThree = reader.readByte() & 0xff;
        extra.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        origin.write(writer);
        clipRegion.write(writer);
        dirtyRegion.write(writer);
        // The cast keeps only the low 8 bits, so flag values must stay within 0..255 to survive a
        // round trip; 256 would be written as 0.
        writer.writeByte((byte) flagOne);
        writer.writeByte((byte) flagTwo);
        writer.writeByte((byte) flagThree);
        extra.write(writer);
    }

    @Override
    public void setHeader(PacketHeader header) {
        // Stores the given header reference in place of the default, so its type replaces 11.
        this.header = header;
    }

    @Override
    public PacketHeader getHeader() {
        return header;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        // instanceof is false for null or any other class, which leaves the result false.
        if (o instanceof PacketClientInit) {
            PacketClientInit packet = (PacketClientInit) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && origin.equals(packet.origin);
            isEqual = isEqual && clipRegion.equals(packet.clipRegion);
            isEqual = isEqual && dirtyRegion.equals(packet.dirtyRegion);
            isEqual = isEqual && (flagOne == packet.flagOne);
            isEqual = isEqual && (flagTwo == packet.flagTwo);
            isEqual = isEqual && (flagThree == packet.flagThree);
            isEqual = isEqual && extra.equals(packet.extra);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (header.hashCode() ^ origin.hashCode());
        result = result ^ clipRegion.hashCode();
        result = result ^ dirtyRegion.hashCode();
        result = result ^ Integer.valueOf(flagOne).hashCode();
        result = result ^ Integer.valueOf(flagTwo).hashCode();
        result = result ^ Integer.valueOf(flagThree).hashCode();
        result = result ^ extra.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PacketClientInit( " + header.toString() +
                origin.toString() +
                clipRegion.toString() +
                dirtyRegion.toString() +
                "ENUM[ " + flagOne + " ]" +
                "ENUM[ " + flagTwo + " ]" +
                "ENUM[ " + flagThree + " ]" +
                extra.toString() +
                " )";
    }
}
