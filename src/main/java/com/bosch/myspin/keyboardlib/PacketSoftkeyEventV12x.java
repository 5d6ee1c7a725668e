/*
 * Encodes a soft-key event of type 31 in the V12x format, with keyId and eventType each taking one
 * unsigned byte after the header. read and write move the two bytes in the same order. equals and
 * hashCode use the header and both stored ints.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header plus two unsigned bytes, keyId then eventType. Both default to 1.
 */
public class PacketSoftkeyEventV12x extends PacketV12x
{
    public PacketHeaderV12x header;
    public int keyId;
    public int eventType;

    public PacketSoftkeyEventV12x()
    {
        this.header = new PacketHeaderV12x();
        // Both defaults stay in place until read or the caller replaces them.
        this.keyId = 1;
        this.eventType = 1;
        this.header.type = 31;
    }
    
    @Override
    public int getSize() {
        int size = 0;
        size += this.header.getSize();
        size += 1;
        size += 1;
        // Two one-byte fields, so the header size plus 2.
        return size;
    }
    
    @Override
    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        this.header.read(reader);
        // The mask keeps keyId in 0..255 after any read, whatever the sign of the byte.
        this.keyId = reader.readByte() & 0xFF;
        // The bytes are read as keyId then eventType, matching the order in write.
        this.eventType = reader.readByte() & 0xFF;
    }

    @Override
    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.header.write(writer);
        // For example, a keyId of 300 goes out as 44 and is read back as 44.
        writer.writeByte((byte) this.keyId);
        // Each value is cut to its low 8 bits.
        writer.writeByte((byte) this.eventType);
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
        if (obj instanceof PacketSoftkeyEventV12x) {
            retVal = true;
            PacketSoftkeyEventV12x other = (PacketSoftkeyEventV12x) obj;
            retVal = retVal && this.header.equals(other.header);
            // The ints are compared as stored, so 300 and 44 are unequal here even though both
            // write the same byte.
            retVal = retVal && this.keyId == other.keyId;
            retVal = retVal && this.eventType == other.eventType;
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
        // Equal keyId and eventType cancel in the XOR. If both are 5, together they contribute 0.
        return this.header.hashCode() ^
               ((Integer) this.keyId).hashCode() ^
               ((Integer) this.eventType).hashCode();
    }

    @Override
    public String toString()
    {
        // Both values are printed as plain numbers inside ENUM[ ], with no separator after the
        // header string.
        return "PacketSoftkeyEvent( " + this.header.toString() + "ENUM[ " + this.keyId + " ]" + "ENUM[ " + this.eventType + " ]" + " )";
    }
}
