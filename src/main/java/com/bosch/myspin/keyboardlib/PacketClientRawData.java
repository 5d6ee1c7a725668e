/*
 * Models a packet made of a header, a 16-bit value and a PacketList payload, read and written in
 * that order. getSize adds the header size, 2 bytes for the 16-bit value and the payload's own
 * size, so the total follows whatever the payload holds. The initializer tags the header with type
 * 131.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a client raw data packet.
 */
public class PacketClientRawData extends Packet {

    public PacketHeader header;
    public UInt16 rawRegion;
    public PacketList payload;

    {
        header = new PacketHeader();
        header.type = 131;
        rawRegion = new UInt16();
        payload = new PacketList();
    }

    @Override
    public int getSize() {
        // The literal 2 is the byte width of rawRegion; the header and the payload report their
        // own sizes.
        return header.getSize() + 2 + payload.getSize();
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        rawRegion.read(reader);
        // The payload is read last, after the fixed-width fields, matching the order write uses.
        payload.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        rawRegion.write(writer);
        payload.write(writer);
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

        // False for null or any other class; otherwise the header, region and payload must all
        // match.
        if (o instanceof PacketClientRawData) {
            PacketClientRawData packet = (PacketClientRawData) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && rawRegion.equals(packet.rawRegion);
            isEqual = isEqual && payload.equals(packet.payload);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (header.hashCode() ^ rawRegion.hashCode());
        result = result ^ payload.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PacketClientRawData( " + header.toString() +
                rawRegion.toString() +
                payload.toString() +
                " )";
    }
}
