/*
 * Serializes a server description in the order header, 16-bit flags, serverName, config list and a
 * UInt16 reserved field. read, write and getSize follow that order, and equals, hashCode and
 * toString cover all five parts.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Protocol v1.0 packet type 14: server info (name, flags and supported configurations).
 */
public class PacketServerInfo extends Packet {

    public PacketHeader header;
    /** server flags */
    public int flags;
    /** name of the server */
    public EncodedString serverName;
    /** ids of the supported configurations */
    public SoftkeyList config;
    /** reserved, 1 */
    public UInt16 reserved;

    {
        // Runs before any constructor, giving every instance a type-14 header and fresh part
        // objects. flags stays 0.
        header = new PacketHeader();
        header.type = 14;
        serverName = new EncodedString();
        config = new SoftkeyList();
        reserved = new UInt16();
    }

    @Override
    public int getSize() {
        // The two literal 2s count the flags short and the reserved field. The name and the config
        // list report their own sizes.
        return header.getSize() + 2 + serverName.getSize() + config.getSize() + 2;
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // Masking with 0xFFFF keeps flags unsigned in 0..65535, so a short read as -1 becomes
        // 65535.
        this.flags = reader.readShort() & 0xFFFF;
        serverName.read(reader);
        config.read(reader);
        reserved.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        writer.writeShort(this.flags);
        serverName.write(writer);
        config.write(writer);
        reserved.write(writer);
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
        if (!(o instanceof PacketServerInfo)) {
            return false;
        }
        PacketServerInfo p = (PacketServerInfo) o;
        return header.equals(p.header) && this.flags == p.flags && serverName.equals(p.serverName) && config.equals(p.config) && reserved.equals(p.reserved);
    }

    @Override
    public int hashCode() {
        // flags enters the hash as its raw value.
        return header.hashCode() ^ this.flags ^ serverName.hashCode() ^ config.hashCode() ^ reserved.hashCode();
    }

    @Override
    public String toString() {
        return "PacketServerInfo( " + header.toString() + " flags=" + flags + " serverName=" + serverName + " config=" + config + " reserved=" + reserved + " )";
    }
}
