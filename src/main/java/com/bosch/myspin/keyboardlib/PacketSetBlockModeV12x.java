/*
 * Holds a header of type 39 and an unsigned mode byte. getSize, read and write treat the wire form
 * as the header followed by exactly that one byte, and equals, hashCode and toString cover both.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header plus one unsigned mode byte. mode defaults to 1.
 */
public class PacketSetBlockModeV12x extends PacketV12x
{
    public PacketHeaderV12x header;
    public int mode;

    public PacketSetBlockModeV12x()
    {
        this.header = new PacketHeaderV12x();
        this.mode = 1;
        // The type is set on the header made just above, so a fresh packet already has type 39.
        this.header.type = 39;
    }
    
    @Override
    public int getSize() {
        int size = 0;
        size += this.header.getSize();
        // One byte for mode, matching the single writeByte.
        size += 1;
        return size;
    }
    
    @Override
    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        this.header.read(reader);
        // mode is 0..255 after a read, since the byte is masked unsigned.
        this.mode = reader.readByte() & 0xFF;
    }

    @Override
    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.header.write(writer);
        // Writes only the low 8 bits of mode.
        writer.writeByte((byte) this.mode);
    }

    @Override
    public void setHeader(PacketHeaderV12x header) {
        // The header set here replaces the one that carries the constructor's type.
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
        if (obj instanceof PacketSetBlockModeV12x) {
            retVal = true;
            PacketSetBlockModeV12x other = (PacketSetBlockModeV12x) obj;
            // Evaluated only if the headers matched, since each step is ANDed with the result so
            // far.
            retVal = retVal && this.header.equals(other.header);
            retVal = retVal && this.mode == other.mode;
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
        // The default mode of 1 flips the lowest bit of the header hash.
        return this.header.hashCode() ^
               ((Integer) this.mode).hashCode();
    }

    @Override
    public String toString()
    {
        // The label drops the V12x suffix from the class name.
        return "PacketSetBlockMode( " + this.header.toString() + "ENUM[ " + this.mode + " ]" + " )";
    }
}
