/*
 * Carries a header of type 62 and one unsigned byte, value, which starts at 0. getSize counts the
 * header plus that byte, and read and write move the byte right after the header.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header plus one unsigned value byte.
 */
public class PacketServerVoiceSessionRequestV12x extends PacketV12x
{
    public PacketHeaderV12x header;
    public int value;

    public PacketServerVoiceSessionRequestV12x()
    {
        this.header = new PacketHeaderV12x();
        this.value = 0;
        // Assigned after the header exists, so a new packet already reports type 62 through
        // getHeader.
        this.header.type = 62;
    }
    
    @Override
    public int getSize() {
        int size = 0;
        size += this.header.getSize();
        // One byte for value, the only field written after the header.
        size += 1;
        return size;
    }
    
    @Override
    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        this.header.read(reader);
        // Read and write must mirror each other: header first, then the value byte.
        this.value = reader.readByte() & 0xFF;
    }

    @Override
    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.header.write(writer);
        // Values outside 0..255 lose their high bits, so 256 goes out as 0.
        writer.writeByte((byte) this.value);
    }

    @Override
    public void setHeader(PacketHeaderV12x header) {
        // Stores the given reference as it is, so the type-62 header made in the constructor is
        // dropped.
        this.header = header;
    }

    @Override
    public PacketHeaderV12x getHeader() {
        return this.header;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean retVal = false;
        // A null or differently typed object fails the instanceof test and yields false.
        if (obj instanceof PacketServerVoiceSessionRequestV12x) {
            retVal = true;
            PacketServerVoiceSessionRequestV12x other = (PacketServerVoiceSessionRequestV12x) obj;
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
        // The label leaves out the V12x suffix, and the value appears inside ENUM[ ].
        return "PacketServerVoiceSessionRequest( " + this.header.toString() + "ENUM[ " + this.value + " ]" + " )";
    }
}
