/*
 * Serializes a type-62 header followed by one unsigned request-type byte. read, write and getSize
 * all agree on that one extra byte.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Protocol v1.0 packet type 62: server voice session request or resign.
 */
public class PacketServerVoiceSessionRequestV10x extends Packet {

    public PacketHeader header;
    /** the request type */
    public int type;

    {
        // This instance initializer creates each instance's header with type 62. The request type
        // starts at 0.
        header = new PacketHeader();
        header.type = 62;

    }

    @Override
    public int getSize() {
        return header.getSize() + 1;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // This type field is the request byte, separate from header.type, and is masked to 0..255.
        this.type = reader.readByte() & 0xFF;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        writer.writeByte((byte) this.type);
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
        if (!(o instanceof PacketServerVoiceSessionRequestV10x)) {
            return false;
        }
        PacketServerVoiceSessionRequestV10x p = (PacketServerVoiceSessionRequestV10x) o;
        // Equal only when both the header and the request byte match.
        return header.equals(p.header) && this.type == p.type;
    }

    @Override
    public int hashCode() {
        // The raw request value is XORed into the header hash.
        return header.hashCode() ^ this.type;
    }

    @Override
    public String toString() {
        return "PacketServerVoiceSessionRequestV10x( " + header.toString() + " type=" + type + " )";
    }
}
