/*
 * Models a packet of a header followed by one EncodedString, read and written in that order, with
 * getSize summing both parts' own sizes. The initializer sets header type 37. equals, hashCode and
 * toString combine the header and the position string.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a PacketPositionInformation packet.
 */
public class PacketPositionInformation extends Packet {

    public PacketHeader header;
    public EncodedString position;

    {
        header = new PacketHeader();
        header.type = 37;
        position = new EncodedString();
    }

    @Override
    public int getSize() {
        // No fixed literal: beyond the header, the size follows the length that position reports.
        return header.getSize() + position.getSize();
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        position.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        position.write(writer);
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

	// False for null or other classes; otherwise the header and position must both match.
	if (o instanceof PacketPositionInformation) {
            PacketPositionInformation packet = (PacketPositionInformation) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && position.equals(packet.position);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (header.hashCode() ^ position.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PacketPositionInformation( " + header.toString() +
                position.toString() +
                " )";
    }
}
