/*
 * Models a packet of a header and one byte holding frameNumber, read and written in that order.
 * getSize is the header size plus 1. The initializer sets header type 24.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a frame compression acknowledge packet.
 */
public class PacketFrameCompressionAcknowledge extends Packet {

    public PacketHeader header;
    public int frameNumber;

    {
        header = new PacketHeader();
        header.type = 24;
        frameNumber = 0;
    }

    @Override
    public int getSize() {
        return header.getSize() + 1;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // The mask gives 0..255, so frameNumber ranges over 0..255 after a read.
        frameNumber = reader.readByte() & 0xff;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        // Only the low 8 bits are written: frame number 256 goes out as 0 and reads back as 0.
        writer.writeByte((byte) frameNumber);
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
        if (o instanceof PacketFrameCompressionAcknowledge) {
            PacketFrameCompressionAcknowledge packet = (PacketFrameCompressionAcknowledge) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && (frameNumber == packet.frameNumber);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (header.hashCode() ^ Integer.valueOf(frameNumber).hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PacketFrameCompressionAcknowledge( " + header.toString() +
                "ENUM[ " + frameNumber + " ]" +
                " )";
    }
}
