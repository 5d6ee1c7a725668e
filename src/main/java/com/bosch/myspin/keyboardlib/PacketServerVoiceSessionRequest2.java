package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header plus one unsigned value byte.
 */
public class PacketServerVoiceSessionRequest2 extends Packet3
{
    public PacketHeader3 header;
    public int value;

    public PacketServerVoiceSessionRequest2()
    {
        this.header = new PacketHeader3();
        this.value = 0;
        this.header.type = 62;
    }
    
    @Override
    public int getSize() {
        int size = 0;
        size += this.header.getSize();
        size += 1;
        return size;
    }
    
    @Override
    public void read(LittleEndianInputStream2 reader) throws IOException
    {
        this.header.read(reader);
        // Read and write must mirror each other: header first, then the value byte.
        this.value = reader.readByte() & 0xFF;
    }

    @Override
    public void write(LittleEndianOutputStream2 writer) throws IOException
    {
        this.header.write(writer);
        // Values outside 0..255 lose their high bits, so 256 goes out as 0.
        writer.writeByte((byte) this.value);
    }

    @Override
    public void setHeader(PacketHeader3 header) {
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
        if (obj instanceof PacketServerVoiceSessionRequest2) {
            retVal = true;
            PacketServerVoiceSessionRequest2 other = (PacketServerVoiceSessionRequest2) obj;
            retVal = retVal && this.header.equals(other.header);
            retVal = retVal && this.value == other.value;
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
        // Integer's hash is the value itself, so this XORs the raw value into the header hash.
        return this.header.hashCode() ^
               ((Integer) this.value).hashCode();
    }

    @Override
    public String toString()
    {
        return "PacketServerVoiceSessionRequest( " + this.header.toString() + "ENUM[ " + this.value + " ]" + " )";
    }
}
