/*
 * Models a packet of a header, a PacketSizeValue and a one-byte incremental field, read and
 * written in that order. getSize is the header size plus the area size plus 1. The initializer
 * sets header type 25 and incremental to 0.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a framebuffer update request packet.
 */
public class PacketFramebufferUpdateRequest extends Packet {

    public PacketHeader header;
    public PacketSizeValue requestArea;
    public int incremental;

    {
        header = new PacketHeader();
        header.type = 25;
        requestArea = new PacketSizeValue();
        incremental = 0;
    }

    @Override
    public int getSize() {
        return header.getSize() + requestArea.getSize() + 1;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        requestArea.read(reader);
        // incremental is read last as one unsigned byte in 0..255, matching the order write uses.
        incremental = reader.readByte() & 0xff;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        requestArea.write(writer);
        // Only the low 8 bits are written, so values above 255 do not survive the round trip.
        writer.writeByte((byte) incremental);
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
        if (o instanceof PacketFramebufferUpdateRequest) {
            PacketFramebufferUpdateRequest packet = (PacketFramebufferUpdateRequest) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && requestArea.equals(packet.requestArea);
            isEqual = isEqual && (incremental == packet.incremental);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // XOR runs over the same three fields that equals compares, so equal requests hash alike.
        int result = (header.hashCode() ^ requestArea.hashCode());
        result = result ^ Integer.valueOf(incremental).hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PacketFramebufferUpdateRequest( " + header.toString() +
                requestArea.toString() +
                "ENUM[ " + incremental + " ]" +
                " )";
    }
}
