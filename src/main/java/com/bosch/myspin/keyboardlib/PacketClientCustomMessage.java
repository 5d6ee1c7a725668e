/*
 * Packet of type 43 holding a 16-bit little-endian message type followed by an EncodedString,
 * after the header. Unlike the fixed-size custom data packet, its length depends on the message.
 * getSize therefore asks the message for its size, and serialize stores that variable body length
 * in the header.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet for sending custom user messages.
 */
public class PacketClientCustomMessage extends Packet {

    /**
     * Packet header
     */
    public PacketHeader header;
    /**
     * The message type, sent as an unsigned 16-bit value.
     */
    public int value;
    /**
     * The message content.
     */
    public EncodedString message;

    /**
     * base constructor
     */
    public PacketClientCustomMessage() {
        super();

        this.header = new PacketHeader();
        this.header.type = 0x2b; // 43
        this.value = 1;
        this.message = new EncodedString();
    }

    public int getSize() {
        int totalSize = 0;
        totalSize += this.header.getSize();
        totalSize += 2;
        // Body size is 2 plus whatever the message reports, so the body length in the header
        // changes with the content.
        totalSize += this.message.getSize();
        return totalSize;
    }

    public void read(DataReader stream) throws IOException {
        this.header.read(stream);
        // Masked to 0 to 65535, so the bytes 00 80 give 32768 rather than -32768.
        this.value = stream.readLittleShort() & 0xffff;
        this.message.read(stream);
    }

    public void write(DataWriter stream) throws IOException {
        this.header.write(stream);
        stream.writeLittleShort((short) this.value);
        // The message is written last, so the packet size check in parse must cover its full
        // encoded length.
        this.message.write(stream);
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
        if (obj instanceof PacketClientCustomMessage) {
            PacketClientCustomMessage rp = ((PacketClientCustomMessage) obj);
            result = this.header.equals(rp.header) && this.value == rp.value && this.message.equals(rp.message);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return this.header.hashCode() ^ ((Integer) this.value).hashCode() ^ this.message.hashCode();
    }

    @Override
    public String toString() {
        String result = "PacketClientCustomMessage( ";
        result += this.header.toString();
        result += "ENUM[ " + this.value + " ]";
        result += this.message.toString();
        result += " )";
        return result;
    }
}
