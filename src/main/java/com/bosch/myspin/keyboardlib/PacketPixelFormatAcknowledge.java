/*
 * Models a packet of a header and one pixelFormat byte, read and written in that order. getSize is
 * the header size plus 1. The initializer sets header type 22 and pixelFormat 0.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a pixel format ack packet.
 */
public class PacketPixelFormatAcknowledge extends Packet {

    public PacketHeader header;
    public int pixelFormat;

    {
        header = new PacketHeader();
        header.type = 22;
        pixelFormat = 0;
    }

    @Override
    public int getSize() {
        return header.getSize() + 1;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // The mask keeps pixelFormat in 0..255 rather than letting bytes at or above 0x80 turn
        // negative.
        pixelFormat = reader.readByte() & 0xff;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        // Only the low 8 bits are written, so 300 would go out as 44.
        writer.writeByte((byte) pixelFormat);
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

        // False for null or any other class.
        if (o instanceof PacketPixelFormatAcknowledge) {
            PacketPixelFormatAcknowledge packet = (PacketPixelFormatAcknowledge) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && (pixelFormat == packet.pixelFormat);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (header.hashCode() ^ Integer.valueOf(pixelFormat).hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PacketPixelFormatAcknowledge( " + header.toString() +
                "ENUM[ " + pixelFormat + " ]" +
                " )";
    }
}
