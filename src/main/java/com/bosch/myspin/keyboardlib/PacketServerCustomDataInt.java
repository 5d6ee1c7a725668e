/*
 * Models a packet of a header, a two-byte customId and a PacketShort, read and written in that
 * order. The initializer sets header type 46 and customId 1. equals, hashCode and toString cover
 * all three parts.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a server custom data int packet.
 */
public class PacketServerCustomDataInt extends Packet {

    public PacketHeader header;
    public int customId;
    public PacketShort customData;

    {
        header = new PacketHeader();
        header.type = 46;
        customId = 1;
        customData = new PacketShort();
    }

    @Override
    public int getSize() {
        // 2 is the byte width of customId and 8 is counted for customData, so getSize matches
        // write only when PacketShort writes 8 bytes.
        return header.getSize() + 2 + 8;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // The & 0xffff keeps customId in 0..65535 whatever the reader returns.
        customId = reader.readUnsignedShort() & 0xffff;
        customData.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        // The short cast keeps the low 16 bits, so 65536 would go out as 0.
        writer.writeShort((short) customId);
        customData.write(writer);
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

        // False for null or other classes.
        if (o instanceof PacketServerCustomDataInt) {
            PacketServerCustomDataInt packet = (PacketServerCustomDataInt) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && (customId == packet.customId);
            isEqual = isEqual && customData.equals(packet.customData);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (header.hashCode() ^ Integer.valueOf(customId).hashCode());
        result = result ^ customData.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PacketServerCustomDataInt( " + header.toString() + "ENUM[ " + customId + " ]" +
                customData.toString() + " )";
    }
}
