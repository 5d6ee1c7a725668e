/*
 * Models a packet of a header followed by two single-byte values, a session id and a session
 * state, read and written in that order. getSize is the header size plus 2. The initializer sets
 * header type 63 and both values to 0. equals, hashCode and toString use the header and both
 * bytes.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a client voice session status packet.
 */
public class PacketClientVoiceSessionStatus extends Packet {

    public PacketHeader header;
    public int sessionId;
    public int sessionState;

    {
        header = new PacketHeader();
        header.type = 63;
        sessionId = 0;
        sessionState = 0;
    }

    @Override
    public int getSize() {
        return header.getSize() + 1 + 1;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // Each byte is masked with 0xff so values land in 0..255; a stored byte 0x80 reads as 128,
        // not -128.
        sessionId = reader.readByte() & 0xff;
        sessionState = reader.readByte() & 0xff;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        // Casting to byte keeps only the low 8 bits, so values outside 0..255 do not survive a
        // round trip.
        writer.writeByte((byte) sessionId);
        writer.writeByte((byte) sessionState);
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

        // False for null or other classes; otherwise the header and both bytes must match.
        if (o instanceof PacketClientVoiceSessionStatus) {
            PacketClientVoiceSessionStatus packet = (PacketClientVoiceSessionStatus) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && (sessionId == packet.sessionId);
            isEqual = isEqual && (sessionState == packet.sessionState);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (header.hashCode() ^ Integer.valueOf(sessionId).hashCode());
        result = result ^ Integer.valueOf(sessionState).hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PacketClientVoiceSessionStatus( " + header.toString() +
                "ENUM[ " + sessionId + " ]" +
                "ENUM[ " + sessionState + " ]" +
                " )";
    }
}
