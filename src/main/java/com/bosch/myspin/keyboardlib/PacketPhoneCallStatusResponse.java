/*
 * Models a packet of a header and one status byte, read and written in that order. getSize is the
 * header size plus 1. The initializer sets header type 51 and status 1.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a phone call status response packet.
 */
public class PacketPhoneCallStatusResponse extends Packet {

    public PacketHeader header;
    public int status;

    {
        header = new PacketHeader();
        header.type = 51;
        status = 1;
    }

    @Override
    public int getSize() {
        return header.getSize() + 1;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // Masked to 0..255, so status never reads as negative.
        status = reader.readByte() & 0xff;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        // Only the low 8 bits are written; a status of 258 goes out as 2.
        writer.writeByte((byte) status);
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
        if (o instanceof PacketPhoneCallStatusResponse) {
            PacketPhoneCallStatusResponse packet = (PacketPhoneCallStatusResponse) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && (status == packet.status);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (header.hashCode() ^ Integer.valueOf(status).hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PacketPhoneCallStatusResponse( " + header.toString() +
                "ENUM[ " + status + " ]" +
                " )";
    }
}
