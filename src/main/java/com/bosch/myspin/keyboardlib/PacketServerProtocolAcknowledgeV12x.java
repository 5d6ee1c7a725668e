/*
 * Carries a header of type 2 and one acknowledge byte, value, which starts at 0. read and write
 * handle the header before the byte, and equals, hashCode and toString use both.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header plus one unsigned byte. getSize, read and write must all agree on this layout.
 */
public class PacketServerProtocolAcknowledgeV12x extends PacketV12x
{
    public PacketHeaderV12x header;
    public int value;

    public PacketServerProtocolAcknowledgeV12x()
    {
        this.header = new PacketHeaderV12x();
        this.value = 0;
        // Set after the header is built, so the header object carries type 2 from construction on.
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
    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        this.header.read(reader);
        // Masking with 0xFF gives 0..255 instead of a negative int for bytes above 127.
        this.value = reader.readByte() & 0xFF;
    }

    @Override
    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.header.write(writer);
        // Casting to byte drops all but the low 8 bits, so a value of 257 is sent as 1.
        writer.writeByte((byte) this.value);
    }

    @Override
    public void setHeader(PacketHeaderV12x header) {
        // Keeps the passed reference, so later changes to that header show up in this packet.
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
        // Anything that is not this class, including null, leaves retVal false.
        if (obj instanceof PacketServerProtocolAcknowledgeV12x) {
            retVal = true;
            PacketServerProtocolAcknowledgeV12x other = (PacketServerProtocolAcknowledgeV12x) obj;
            retVal = retVal && this.header.equals(other.header);
            retVal = retVal && this.value == other.value;
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
        // Boxing and then hashing gives back the same int, so the result is the header hash XOR
        // value.
        return this.header.hashCode() ^
               ((Integer) this.value).hashCode();
    }

    @Override
    public String toString()
    {
        // No space separates the header text from ENUM[.
        return "PacketServerProtocolAcknowledge( " + this.header.toString() + "ENUM[ " + this.value + " ]" + " )";
    }
}
