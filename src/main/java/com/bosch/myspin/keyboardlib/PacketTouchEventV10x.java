/*
 * Wraps a v1.0 touch event of type 33: a header followed by a TouchList. Size, read, write,
 * equality and hash are all handed on to those two parts, with the header always first.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Protocol v1.0 packet type 33: key table: the head unit's touch points (type, position, time).
 */
public class PacketTouchEventV10x extends Packet {

    public PacketHeader header;
    /** the touch points */
    public TouchList keyTable;

    {
        // The instance initializer runs for every constructor, so each packet starts with its own
        // type-33 header and an empty-constructed TouchList.
        header = new PacketHeader();
        header.type = 33;
        keyTable = new TouchList();
    }

    @Override
    public int getSize() {
        // There is no fixed body length here; keyTable.getSize decides how many bytes follow the
        // header.
        return header.getSize() + keyTable.getSize();
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        // keyTable reads into the existing object right after the header, so the header bytes must
        // already have been consumed.
        keyTable.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        keyTable.write(writer);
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
        if (!(o instanceof PacketTouchEventV10x)) {
            return false;
        }
        PacketTouchEventV10x p = (PacketTouchEventV10x) o;
        return header.equals(p.header) && keyTable.equals(p.keyTable);
    }

    @Override
    public int hashCode() {
        return header.hashCode() ^ keyTable.hashCode();
    }

    @Override
    public String toString() {
        // keyTable is printed through its own toString by string concatenation.
        return "PacketTouchEventV10x( " + header.toString() + " keyTable=" + keyTable + " )";
    }
}
