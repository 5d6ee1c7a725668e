/*
 * Models a packet made of a header and a Version value, read and written in that order, with
 * getSize summing the two parts' own sizes. The initializer sets the header type to 1. equals,
 * hashCode and toString combine both parts.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a client protocol version packet.
 */
public class PacketClientProtocolVersion extends Packet {

    public PacketHeader header;
    public Version version;

    {
        // The default header type is 1; setHeader can replace the whole header, tag included.
        header = new PacketHeader();
        header.type = 1;
        version = new Version();
    }

    @Override
    public int getSize() {
        return header.getSize() + version.getSize();
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        version.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        version.write(writer);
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

        // Null or any other class fails instanceof, so the method returns false.
        if (o instanceof PacketClientProtocolVersion) {
            PacketClientProtocolVersion packet = (PacketClientProtocolVersion) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && version.equals(packet.version);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // XOR of the two parts' hashes keeps hashCode consistent with equals, which compares the
        // same two parts.
        int result = (header.hashCode() ^ version.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PacketClientProtocolVersion( " + header.toString() +
                version.toString() +
                " )";
    }
}
