/*
 * Serializes a type-39 header and one unsigned mode byte, so getSize is the header size plus 1.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Protocol v1.0 packet type 39: block mode of the head unit (driving restrictions).
 */
public class PacketSetBlockModeV10x extends Packet {

    public PacketHeader header;
    /** the block mode */
    public int mode;

    {
        // This instance initializer gives each instance a type-39 header. mode starts at 0.
        header = new PacketHeader();
        header.type = 39;

    }

    @Override
    public int getSize() {
        return header.getSize() + 1;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // Masking with 0xFF turns the byte 0xFF, which is -1 as a signed byte, into 255.
        this.mode = reader.readByte() & 0xFF;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        // Because of the byte cast, a mode of 256 is sent as 0.
        writer.writeByte((byte) this.mode);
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
        if (!(o instanceof PacketSetBlockModeV10x)) {
            return false;
        }
        PacketSetBlockModeV10x p = (PacketSetBlockModeV10x) o;
        // The header and the mode must both match.
        return header.equals(p.header) && this.mode == p.mode;
    }

    @Override
    public int hashCode() {
        // A mode of 0 leaves the header hash as it is.
        return header.hashCode() ^ this.mode;
    }

    @Override
    public String toString() {
        return "PacketSetBlockModeV10x( " + header.toString() + " mode=" + mode + " )";
    }
}
