/*
 * Describes a pixel-format message of type 21: after the V12x header come two one-byte enum values
 * and a trailing one-byte data field. read masks the two mode bytes to unsigned values and hands
 * the last byte to PacketStateData. write casts them back to bytes, and getSize adds those three
 * bytes to the header size.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header, colorMode byte, pixelDepth byte, then the data field. Both mode bytes default to 1.
 */
public class PacketSetPixelFormatV12x extends PacketV12x
{
    public PacketHeaderV12x header;
    public int colorMode;
    public int pixelDepth;
    public PacketStateData data;

    public PacketSetPixelFormatV12x()
    {
        this.header = new PacketHeaderV12x();
        // These defaults stay in place until read or the caller replaces them, and write sends
        // them unchanged.
        this.colorMode = 1;
        this.pixelDepth = 1;
        this.data = new PacketStateData();
        // The type is set on the fresh header only; a header passed to setHeader keeps its own
        // type.
        this.header.type = 21;
    }
    
    @Override
    public int getSize() {
        int size = 0;
        size += this.header.getSize();
        size += 1;
        size += 1;
        // The data field is counted as one byte, giving the header size plus 3.
        size += 1;
        return size;
    }
    
    @Override
    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        this.header.read(reader);
        // Both mode bytes are masked to 0..255. data is read last, after them.
        this.colorMode = reader.readByte() & 0xFF;
        this.pixelDepth = reader.readByte() & 0xFF;
        // PacketStateData.read takes exactly one byte, which is why getSize counts the data field
        // as 1.
        this.data.read(reader);
    }

    @Override
    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.header.write(writer);
        // For example, a colorMode of 256 goes out as 0 and is read back as 0, so it does not
        // survive a round trip.
        writer.writeByte((byte) this.colorMode);
        // The cast to byte drops anything above 255 in either field.
        writer.writeByte((byte) this.pixelDepth);
        this.data.write(writer);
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
        if (obj instanceof PacketSetPixelFormatV12x) {
            retVal = true;
            PacketSetPixelFormatV12x other = (PacketSetPixelFormatV12x) obj;
            retVal = retVal && this.header.equals(other.header);
            // The stored ints are compared, so a colorMode of 256 set by hand is not equal to 0,
            // even though both write the same byte.
            retVal = retVal && this.colorMode == other.colorMode;
            retVal = retVal && this.pixelDepth == other.pixelDepth;
            retVal = retVal && this.data.equals(other.data);
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
        // If colorMode equals pixelDepth, their hashes cancel in the XOR.
        return this.header.hashCode() ^
               ((Integer) this.colorMode).hashCode() ^
               ((Integer) this.pixelDepth).hashCode() ^
               this.data.hashCode();
    }

    @Override
    public String toString()
    {
        // Both enum values are printed as plain numbers inside ENUM[ ], and the part strings are
        // joined with no separator.
        return "PacketSetPixelFormat( " + this.header.toString() + "ENUM[ " + this.colorMode + " ]" + "ENUM[ " + this.pixelDepth + " ]" + this.data.toString() + " )";
    }
}
