/*
 * Packet of type 45 holding a 16-bit identifier and then a 64-bit value, both little-endian, after
 * the header; its body is always 10 bytes.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet carrying a custom 64-bit value from the client.
 */
public class PacketClientCustomDataInt extends Packet {

    /**
     * Packet header
     */
    public PacketHeader header;
    /**
     * Data identifier, sent as an unsigned 16-bit value.
     */
    public int value;
    /**
     * The 64-bit user data.
     */
    public PacketShort data;

    /**
     * base constructor
     */
    public PacketClientCustomDataInt() {
        super();

        this.header = new PacketHeader();
        this.header.type = 0x2d; // 45
        this.value = 1;
        this.data = new PacketShort();
    }

    public int getSize() {
        int totalSize = 0;
        totalSize += this.header.getSize();
        // Two bytes for value; the next line adds eight for data, matching what write() emits
        // through writeLittleShort and PacketShort.
        totalSize += 2;
        totalSize += 8;
        return totalSize;
    }

    public void read(DataReader stream) throws IOException {
        this.header.read(stream);
        // The mask turns the signed short into 0 to 65535; for example, the bytes FF FF read as -1
        // and are stored as 65535.
        this.value = stream.readLittleShort() & 0xffff;
        // Read after the identifier; the order header, value, data must match write().
        this.data.read(stream);
    }

    public void write(DataWriter stream) throws IOException {
        this.header.write(stream);
        // writeLittleShort emits only the low 16 bits, so a value of 70000 is sent as 4464.
        stream.writeLittleShort((short) this.value);
        this.data.write(stream);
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
        if (obj instanceof PacketClientCustomDataInt) {
            PacketClientCustomDataInt rp = ((PacketClientCustomDataInt) obj);
            result = this.header.equals(rp.header) && this.value == rp.value && this.data.equals(rp.data);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return this.header.hashCode() ^ ((Integer) this.value).hashCode() ^ this.data.hashCode();
    }

    @Override
    public String toString() {
        String result = "PacketClientCustomDataInt( ";
        result += this.header.toString();
        result += "ENUM[ " + this.value + " ]";
        result += this.data.toString();
        result += " )";
        return result;
    }
}
