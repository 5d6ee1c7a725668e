/*
 * Models a packet of a header followed by two single-byte fields, support flags and support level,
 * serialized in that order. The total size is the header plus 2 bytes. The initializer sets header
 * type 61 and both fields to 0.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents the client voice support info packet.
 */
public class PacketClientVoiceSupportInfo extends Packet {

    public PacketHeader header;
    public int supportFlags;
    public int supportLevel;

    {
        header = new PacketHeader();
        header.type = 61;
        supportFlags = 0;
        supportLevel = 0;
    }

    @Override
    public int getSize() {
        // One byte each for supportFlags and supportLevel.
        return header.getSize() + 1 + 1;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // Masking keeps reads in 0..255; for example, 0xFE reads as 254.
        supportFlags = reader.readByte() & 0xff;
        supportLevel = reader.readByte() & 0xff;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        // The cast drops bits above the low byte, so only values in 0..255 are written faithfully.
        writer.writeByte((byte) supportFlags);
        writer.writeByte((byte) supportLevel);
    }

    @Override
    public void setHeader(PacketHeader header) {
        this.header = header;
    }

    @Override
    public PacketHeader getHeader() {
        return header;
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        // False for null or other classes; otherwise every field must match.
        if (o instanceof PacketClientVoiceSupportInfo) {
            PacketClientVoiceSupportInfo packet = (PacketClientVoiceSupportInfo) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && (supportFlags == packet.supportFlags);
            isEqual = isEqual && (supportLevel == packet.supportLevel);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (header.hashCode() ^ Integer.valueOf(supportFlags).hashCode());
        result = result ^ Integer.valueOf(supportLevel).hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PacketClientVoiceSupportInfo( " + header.toString() +
                "ENUM[ " + supportFlags + " ]" +
                "ENUM[ " + supportLevel + " ]" +
                " )";
    }
}
