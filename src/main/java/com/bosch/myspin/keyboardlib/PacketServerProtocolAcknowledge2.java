package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header plus one unsigned byte. getSize, read and write must all agree on this layout.
 */
public class PacketServerProtocolAcknowledge2 extends Packet3
{
    public PacketHeader3 header;
    public int value;

    public PacketServerProtocolAcknowledge2()
    {
        this.header = new PacketHeader3();
        this.value = 0;
        this.header.type = 2;
    }
    
    @Override
    public int getSize() {
        int size = 0;
        size += this.header.getSize();
        // One byte for value, matching the single writeByte in write.
        size += 1;
        return size;
    }
    
    @Override
    public void read(LittleEndianInputStream2 reader) throws IOException
    {
        this.header.read(reader);
        // Masking with 0xFF gives 0..255 instead of a negative int for bytes above 127.
        this.value = reader.readByte() & 0xFF;
    }

    @Override
    public void write(LittleEndianOutputStream2 writer) throws IOException
    {
        this.header.write(writer);
        writer.writeByte((byte) this.value);
    }

    @Override
    public void setHeader(PacketHeader3 header) {
        // Keeps the passed reference, so later changes to that header show up in this packet.
        this.header = header;
    }

    @Override
    public PacketHeader3 getHeader() {
        return this.header;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean retVal = false;
        if (obj instanceof PacketServerProtocolAcknowledge2) {
            retVal = true;
            PacketServerProtocolAcknowledge2 other = (PacketServerProtocolAcknowledge2) obj;
            retVal = retVal && this.header.equals(other.header);
            retVal = retVal && this.value == other.value;
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
        return this.header.hashCode() ^
               ((Integer) this.value).hashCode();
    }

    @Override
    public String toString()
    {
        return "PacketServerProtocolAcknowledge( " + this.header.toString() + "ENUM[ " + this.value + " ]" + " )";
    }
}
