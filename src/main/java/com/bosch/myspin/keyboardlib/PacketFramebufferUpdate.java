/*
 * Models a packet of a header followed by a PacketValue, read and written in that order, with
 * getSize summing both parts' own sizes. The initializer sets header type 26. equals, hashCode and
 * toString combine the header and the update.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * This class represents a framebuffer update packet.
 */
public class PacketFramebufferUpdate extends Packet {

    public PacketHeader header;
    public PacketValue update;

    {
        header = new PacketHeader();
        header.type = 26;
        update = new PacketValue();
    }

    @Override
    public int getSize() {
        // There is no fixed literal here: beyond the header, the total depends entirely on what
        // update reports.
        return header.getSize() + update.getSize();
    }

    @Override
    public void read(DataReader reader) throws IOException {
        header.read(reader);
        update.read(reader);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        header.write(writer);
        update.write(writer);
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
        boolean isEqual = false;

        // False for null or any other class.
        if (o instanceof PacketFramebufferUpdate) {
            PacketFramebufferUpdate packet = (PacketFramebufferUpdate) o;

            isEqual = header.equals(packet.header);
            isEqual = isEqual && update.equals(packet.update);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = (header.hashCode() ^ update.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "PacketFramebufferUpdate( " + header.toString() +
                update.toString() +
                " )";
    }
}
