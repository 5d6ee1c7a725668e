/*
 * Represents one fixed-size packet: a header preset to type 36, then a one-byte kind and a
 * one-byte value. read and write handle the three parts in the same order, and equals and hashCode
 * cover all three.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Protocol v1.0 packet type 36: server state (app transitions, phone call, inactivity).
 */
public class TransitionMessage extends Packet {

    public PacketHeader header;
    /** the kind of state */
    public int type;
    /** the state value */
    public UInt8 value;

    {
        // The instance initializer runs for every new message, so each starts with a header of
        // type 36 and a value object ready to read into.
        header = new PacketHeader();
        header.type = 36;
        value = new UInt8();
    }

    @Override
    public int getSize() {
        // The header's own size, plus 1 byte for the kind and 1 for the value.
        return header.getSize() + 1 + 1;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // Masking gives 0..255, so a wire byte 0xFF becomes 255, not -1.
        this.type = reader.readByte() & 0xFF;
        value.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        // The cast keeps the low 8 bits only: a type of 256 goes out as 0.
        writer.writeByte((byte) this.type);
        value.write(writer);
    }

    @Override
    public void setHeader(PacketHeader header) {
        // The header is taken as given and its type is not reset to 36.
        this.header = header;
    }

    @Override
    public PacketHeader getHeader() {
        return header;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TransitionMessage)) {
            return false;
        }
        TransitionMessage p = (TransitionMessage) o;
        return header.equals(p.header) && this.type == p.type && value.equals(p.value);
    }

    @Override
    public int hashCode() {
        // XOR of the three parts; equal messages give equal results.
        return header.hashCode() ^ this.type ^ value.hashCode();
    }

    @Override
    public String toString() {
        return "TransitionMessage( " + header.toString() + " type=" + type + " value=" + value + " )";
    }
}
