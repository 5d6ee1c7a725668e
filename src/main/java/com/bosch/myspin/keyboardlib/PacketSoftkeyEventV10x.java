/*
 * Represents one soft-key event in the v1.0 format: a header of type 31, then key id and action as
 * one unsigned byte each. The instance initializer prepares the header, read masks both bytes to
 * 0..255, and write casts them back to bytes.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Protocol v1.0 packet type 31: soft key event of the head unit.
 */
public class PacketSoftkeyEventV10x extends Packet {

    public PacketHeader header;
    /** the soft key */
    public int keyId;
    /** the key state */
    public int action;

    {
        // An instance initializer runs for every constructor, so each new packet starts with its
        // own header already set to type 31.
        header = new PacketHeader();
        header.type = 31;

    }

    @Override
    public int getSize() {
        // The header size plus one byte each for keyId and action, matching the two bytes that
        // read and write handle.
        return header.getSize() + 1 + 1;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        this.keyId = reader.readByte() & 0xFF;
        this.action = reader.readByte() & 0xFF;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        writer.writeByte((byte) this.keyId);
        writer.writeByte((byte) this.action);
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
        if (!(o instanceof PacketSoftkeyEventV10x)) {
            return false;
        }
        PacketSoftkeyEventV10x p = (PacketSoftkeyEventV10x) o;
        return header.equals(p.header) && this.keyId == p.keyId && this.action == p.action;
    }

    @Override
    public int hashCode() {
        // The raw ints are XORed directly, so when keyId equals action the two cancel and only the
        // header hash remains.
        return header.hashCode() ^ this.keyId ^ this.action;
    }

    @Override
    public String toString() {
        // keyId and action are printed as the stored ints, which may be outside 0..255 if they
        // were set by hand.
        return "PacketSoftkeyEventV10x( " + header.toString() + " keyId=" + keyId + " action=" + action + " )";
    }
}
