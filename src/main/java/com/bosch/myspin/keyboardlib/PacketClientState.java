/*
 * Models a packet of a header, a one-byte state value and a UInt8, read and written in that order.
 * The total size is the header size plus 2 bytes. The initializer sets header type 35 and state 1.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a client state packet.
 */
public class PacketClientState extends Packet {

    public PacketHeader header;
    public int state;
    public UInt8 stateData;

    {
        header = new PacketHeader();
        header.type = 35;
        state = 1;
        stateData = new UInt8();
    }

    @Override
    public int getSize() {
        // One byte for state and one for stateData.
        return header.getSize() + 1 + 1;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // The mask gives 0..255 instead of a negative int for bytes at or above 0x80.
        state = reader.readByte() & 0xff;
        stateData.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        // The cast keeps the low 8 bits, so a state of 257 would be written as 1.
        writer.writeByte((byte) state);
        stateData.write(writer);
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
        if (o instanceof PacketClientState) {
            PacketClientState packet = (PacketClientState) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && (state == packet.state);
            isEqual = isEqual && stateData.equals(packet.stateData);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (header.hashCode() ^ Integer.valueOf(state).hashCode());
        result = result ^ stateData.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PacketClientState( " + header.toString() +
                "ENUM[ " + state + " ]" +
                stateData.toString() +
                " )";
    }
}
