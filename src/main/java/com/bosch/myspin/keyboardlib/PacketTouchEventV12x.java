/*
 * Represents a touch event of type 33 in the V12x format: a header, a variable-length touchData,
 * then a CountField timestamp. getSize adds the header size, touchData's own size and 4 bytes for
 * the timestamp. read and write keep that order, and equals and hashCode use all three parts.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header, a variable-length touchData, then a 4-byte timestamp.
 */
public class PacketTouchEventV12x extends PacketV12x
{
    public PacketHeaderV12x header;
    public VariableValue touchData;
    /**
     * getSize counts the timestamp as a fixed 4 bytes.
     */
    public CountField timestamp;

    public PacketTouchEventV12x()
    {
        this.header = new PacketHeaderV12x();
        this.touchData = new VariableValue();
        this.timestamp = new CountField();
        // The type is set on this fresh header only; a header given through setHeader keeps its
        // own type.
        this.header.type = 33;
    }
    
    @Override
    public int getSize() {
        int size = 0;
        size += this.header.getSize();
        // The size comes from touchData itself because it can vary. The timestamp is a fixed 4
        // bytes.
        size += this.touchData.getSize();
        // The 4 has to match what CountField writes, since the timestamp is not asked for its
        // size.
        size += 4;
        return size;
    }
    
    @Override
    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        this.header.read(reader);
        // touchData must be read before timestamp, because its length decides where the timestamp
        // starts.
        this.touchData.read(reader);
        this.timestamp.read(reader);
    }

    @Override
    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.header.write(writer);
        this.touchData.write(writer);
        // write keeps the order used by read; otherwise the receiver would take touchData bytes as
        // the timestamp.
        this.timestamp.write(writer);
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
        if (obj instanceof PacketTouchEventV12x) {
            retVal = true;
            PacketTouchEventV12x other = (PacketTouchEventV12x) obj;
            retVal = retVal && this.header.equals(other.header);
            retVal = retVal && this.touchData.equals(other.touchData);
            // The timestamp is compared last, so a mismatch in the header or touchData skips it.
            retVal = retVal && this.timestamp.equals(other.timestamp);
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
        // A plain XOR of the three part hashes, so packets that are equal under equals hash alike,
        // as long as each part's equals and hashCode agree.
        return this.header.hashCode() ^
               this.touchData.hashCode() ^
               this.timestamp.hashCode();
    }

    @Override
    public String toString()
    {
        // The field strings are joined with no separator.
        return "PacketTouchEvent( " + this.header.toString() + this.touchData.toString() + this.timestamp.toString() + " )";
    }
}
