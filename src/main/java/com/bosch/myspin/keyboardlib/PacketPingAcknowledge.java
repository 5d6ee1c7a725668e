/*
 * Models a packet of a header and a 32-bit payload, read and written in that order. Its size is
 * the header plus 4 bytes. The initializer sets header type 129.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a ping ack packet.
 */
public class PacketPingAcknowledge extends Packet {

    public PacketHeader header;
    public UInt32 ackPayload;

    {
        header = new PacketHeader();
        // 129 is written by PacketHeader as the signed byte -127 and restored to 129 by the 0xff
        // mask on read.
        header.type = 129;
        ackPayload = new UInt32();
    }

    @Override
    public int getSize() {
        // 4 is the byte width of ackPayload.
        return header.getSize() + 4;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        ackPayload.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        ackPayload.write(writer);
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
        if (o instanceof PacketPingAcknowledge) {
            PacketPingAcknowledge packet = (PacketPingAcknowledge) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && ackPayload.equals(packet.ackPayload);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (header.hashCode() ^ ackPayload.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PacketPingAcknowledge( " + header.toString() + ackPayload.toString() + " )";
    }
}
