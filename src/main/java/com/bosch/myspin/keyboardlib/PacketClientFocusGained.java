/*
 * Client focus-gained message that carries nothing beyond its header. An instance initializer
 * creates the header and sets type 21, so every new object carries that type before any
 * constructor body runs. getSize, read and write all delegate to the header alone. equals and
 * hashCode also look only at the header, so two instances are equal exactly when their headers
 * are.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Protocol v1.0 packet type 21: client focus gained (the phone's screen is shown on the head unit).
 */
public class PacketClientFocusGained extends Packet {

    public PacketHeader header;

    {
        // Running in an instance initializer means every constructor gets this header and type.
        header = new PacketHeader();
        header.type = 21;

    }

    @Override
    public int getSize() {
        return header.getSize();
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);

    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);

    }

    @Override
    public void setHeader(PacketHeader header) {
        // Stores the given object as is, so the packet keeps no type of its own once a header is
        // swapped in.
        this.header = header;
    }

    @Override
    public PacketHeader getHeader() {
        return header;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PacketClientFocusGained)) {
            return false;
        }
        PacketClientFocusGained p = (PacketClientFocusGained) o;
        // Equality rests on the header alone, since the packet has no other fields.
        return header.equals(p.header);
    }

    @Override
    public int hashCode() {
        return header.hashCode();
    }

    @Override
    public String toString() {
        return "PacketClientFocusGained( " + header.toString() + " )";
    }
}
