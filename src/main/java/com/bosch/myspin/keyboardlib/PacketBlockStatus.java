/*
 * Packet of type 40 that carries one unsigned status byte after the header; the body length that
 * serialize sets for it is 1.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet carrying a block status value.
 */
public class PacketBlockStatus extends Packet {

    /**
     * Packet header
     */
    public PacketHeader header;
    /**
     * Block status value, sent as one unsigned byte.
     */
    public int value;

    /**
     * base constructor
     */
    public PacketBlockStatus() {
        super();

        this.header = new PacketHeader();
        // Must stay 40 to match the case in Packet.parse that selects cache slot 17 for this
        // class.
        this.header.type = 0x28; // 40
        this.value = 0;
    }

    public int getSize() {
        int totalSize = 0;
        totalSize += this.header.getSize();
        totalSize += 1;
        return totalSize;
    }

    public void read(DataReader stream) throws IOException {
        this.header.read(stream);
        // The 0xff mask undoes sign extension, so a raw byte 0x80 becomes 128 instead of -128.
        this.value = stream.readByte() & 0xff;
    }

    public void write(DataWriter stream) throws IOException {
        this.header.write(stream);
        // The cast keeps only the low byte, so a value outside 0 to 255 does not survive a write
        // and a read.
        stream.writeByte((byte) this.value);
    }

    public void setHeader(PacketHeader header) {
        this.header = header;
    }

    public PacketHeader getHeader() {
        return this.header;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof PacketBlockStatus) {
            PacketBlockStatus rp = ((PacketBlockStatus) obj);
            // Equality needs both the header and the status value to match; hashCode combines the
            // same two fields.
            result =  this.header.equals(rp.header) && this.value == rp.value;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return this.header.hashCode() ^ ((Integer) this.value).hashCode();
    }

    @Override
    public String toString() {
        String result = "PacketBlockStatus( ";
        result += this.header.toString();
        result += "ENUM[ " + this.value + " ] )";
        return result;
    }
}
