/*
 * Models a packet of a header and a 32-bit payload, read and written in that order. Its size is
 * the header plus 4 bytes. The initializer sets header type 128.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a ping packet.
 */
public class PacketPing extends Packet {

    public PacketHeader header;
    public UInt32 pingPayload;

    {
        header = new PacketHeader();
        // 128 exceeds a signed byte's range; PacketHeader writes it as a cast byte and masks it
        // back to 128 on read.
        header.type = 128;
        pingPayload = new UInt32();
    }

    @Override
    public int getSize() {
        // 4 is the byte width of pingPayload.
        return header.getSize() + 4;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        pingPayload.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        pingPayload.write(writer);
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
        if (o instanceof PacketPing) {
            PacketPing packet = (PacketPing) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && pingPayload.equals(packet.pingPayload);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (header.hashCode() ^ pingPayload.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PacketPing( " + header.toString() + pingPayload.toString() + " )";
    }
}
