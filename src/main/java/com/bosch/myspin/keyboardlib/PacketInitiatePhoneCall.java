/*
 * Models a packet of a header followed by two EncodedString values, read and written in that
 * order, with getSize summing all three parts' own sizes. The initializer sets header type 50.
 * Because each string reports its own size, the packet length follows the string contents.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a initiate phone call packet.
 */
public class PacketInitiatePhoneCall extends Packet {

    public PacketHeader header;
    public EncodedString primary;
    public EncodedString secondary;

    {
        header = new PacketHeader();
        header.type = 50;
        primary = new EncodedString();
        secondary = new EncodedString();
    }

    @Override
    public int getSize() {
        return header.getSize() + primary.getSize() + secondary.getSize();
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // primary must be read before secondary, the same order write uses, or the two values
        // would swap.
        primary.read(reader);
        secondary.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        primary.write(writer);
        secondary.write(writer);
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
        if (o instanceof PacketInitiatePhoneCall) {
            PacketInitiatePhoneCall packet = (PacketInitiatePhoneCall) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && primary.equals(packet.primary);
            isEqual = isEqual && secondary.equals(packet.secondary);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // XOR of the header's and both strings' hashes; equal packets get equal hashes because
        // equals compares the same three parts.
        int result = (header.hashCode() ^ primary.hashCode());
        result = result ^ secondary.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PacketInitiatePhoneCall( " + header.toString() +
                primary.toString() +
                secondary.toString() +
                " )";
    }
}
