/*
 * Serializes a header of type 44, one unsigned message-type byte and an EncodedString text, in the
 * same order for read, write and getSize.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Protocol v1.0 packet type 44: server custom message (e.g. Bluetooth information).
 */
public class PacketServerCustomMessage extends Packet {

    public PacketHeader header;
    /** message type: 1 = Bluetooth information */
    public int type;
    /** the message text */
    public EncodedString data;

    {
        header = new PacketHeader();
        header.type = 44;
        data = new EncodedString();
    }

    @Override
    public int getSize() {
        return header.getSize() + 1 + data.getSize();
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // This type is the packet's own byte and is separate from header.type. Masking keeps it in
        // 0..255.
        this.type = reader.readByte() & 0xFF;
        data.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        writer.writeByte((byte) this.type);
        data.write(writer);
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
        if (!(o instanceof PacketServerCustomMessage)) {
            return false;
        }
        PacketServerCustomMessage p = (PacketServerCustomMessage) o;
        return header.equals(p.header) && this.type == p.type && data.equals(p.data);
    }

    @Override
    public int hashCode() {
        // The raw type value is XORed into the other two hashes.
        return header.hashCode() ^ this.type ^ data.hashCode();
    }

    @Override
    public String toString() {
        return "PacketServerCustomMessage( " + header.toString() + " type=" + type + " data=" + data + " )";
    }
}
