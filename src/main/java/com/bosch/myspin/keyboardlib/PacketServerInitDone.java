/*
 * Models a type-18 packet made of a header followed by one unsigned byte value. read and write use
 * the same order, header first and then the byte. Equality and hashing combine both parts.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketServerInitDone extends PacketV12x
{
    public PacketHeaderV12x header;
    public int value;

    public PacketServerInitDone()
    {
        this.header = new PacketHeaderV12x();
        this.value = 0;
        // Only the header created here gets type 18; setHeader swaps in a new header object, type
        // included.
        this.header.type = 18;
    }
    
    @Override
    public int getSize() {
        int size = 0;
        size += this.header.getSize();
        // The one extra byte is the value, matching exactly what write emits.
        size += 1;
        return size;
    }
    
    @Override
    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        this.header.read(reader);
        // Masking keeps the byte unsigned, so a wire byte 0xFF reads as 255, not -1.
        this.value = reader.readByte() & 0xFF;
    }

    @Override
    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.header.write(writer);
        // The cast keeps only the low 8 bits, so 256 would be written as 0.
        writer.writeByte((byte) this.value);
    }

    @Override
    public void setHeader(PacketHeaderV12x header) {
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
        if (obj instanceof PacketServerInitDone) {
            retVal = true;
            PacketServerInitDone other = (PacketServerInitDone) obj;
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
        return "PacketServerInitDone( " + this.header.toString() + "ENUM[ " + this.value + " ]" + " )";
    }
}
