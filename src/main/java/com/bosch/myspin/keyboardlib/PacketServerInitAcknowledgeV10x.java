/*
 * Serializes a type-12 header followed by one unsigned status byte. getSize is the header size
 * plus 1, matching the single byte that read and write handle.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Protocol v1.0 packet type 12: server init acknowledge (runtime initialized).
 */
public class PacketServerInitAcknowledgeV10x extends Packet {

    public PacketHeader header;
    /** 1 = initialized */
    public int status;

    {
        // This instance initializer gives every instance a fresh header of type 12. status starts
        // at 0.
        header = new PacketHeader();
        header.type = 12;

    }

    @Override
    public int getSize() {
        return header.getSize() + 1;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // The mask maps the signed byte into 0..255, so status is never negative after a read.
        this.status = reader.readByte() & 0xFF;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        writer.writeByte((byte) this.status);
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
        if (!(o instanceof PacketServerInitAcknowledgeV10x)) {
            return false;
        }
        PacketServerInitAcknowledgeV10x p = (PacketServerInitAcknowledgeV10x) o;
        return header.equals(p.header) && this.status == p.status;
    }

    @Override
    public int hashCode() {
        // A status of 0 leaves the header hash unchanged under XOR.
        return header.hashCode() ^ this.status;
    }

    @Override
    public String toString() {
        return "PacketServerInitAcknowledgeV10x( " + header.toString() + " status=" + status + " )";
    }
}
