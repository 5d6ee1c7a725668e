/*
 * Holds one frame-size message of type 27: a V12x header followed by four edge values, each kept
 * in a PacketByteBuffer. read and write walk the header and the edges in one fixed order, and
 * getSize reports the header size plus 8 bytes for the edges. equals and hashCode use all five
 * parts.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header, then four two-byte edges in left, top, right, bottom order. RectangleV12x uses the same
 * layout for its fields.
 */
public class PacketSetFrameSizeV12x extends PacketV12x
{
    /**
     * Public and replaceable through setHeader; read fills whichever header object is current at
     * the time.
     */
    public PacketHeaderV12x header;
    public PacketByteBuffer left;
    public PacketByteBuffer top;
    public PacketByteBuffer right;
    public PacketByteBuffer bottom;

    public PacketSetFrameSizeV12x()
    {
        this.header = new PacketHeaderV12x();
        this.left = new PacketByteBuffer();
        this.top = new PacketByteBuffer();
        this.right = new PacketByteBuffer();
        this.bottom = new PacketByteBuffer();
        // The type is set only on the header made here; a header passed in later through setHeader
        // keeps its own type.
        this.header.type = 27;
    }
    
    @Override
    public int getSize() {
        int size = 0;
        size += this.header.getSize();
        // Each edge counts as two bytes, so the body is 8 bytes after the header.
        size += 2;
        size += 2;
        size += 2;
        size += 2;
        return size;
    }
    
    @Override
    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        // The field order here and in write must stay identical, or edges are swapped on the wire.
        this.header.read(reader);
        this.left.read(reader);
        this.top.read(reader);
        this.right.read(reader);
        this.bottom.read(reader);
    }

    @Override
    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.header.write(writer);
        this.left.write(writer);
        this.top.write(writer);
        this.right.write(writer);
        this.bottom.write(writer);
    }

    @Override
    public void setHeader(PacketHeaderV12x header) {
        // The given object is stored without a copy, so a later read into this packet also changes
        // the caller's header.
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
        // instanceof is false for null, so equals(null) returns false; an instance of a subclass
        // can still compare equal.
        if (obj instanceof PacketSetFrameSizeV12x) {
            retVal = true;
            PacketSetFrameSizeV12x other = (PacketSetFrameSizeV12x) obj;
            // The && chain stops at the first part that differs, so the remaining edges are not
            // compared.
            retVal = retVal && this.header.equals(other.header);
            retVal = retVal && this.left.equals(other.left);
            retVal = retVal && this.top.equals(other.top);
            retVal = retVal && this.right.equals(other.right);
            retVal = retVal && this.bottom.equals(other.bottom);
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
        // Equal edges have equal hashes and cancel in the XOR. If left equals right, only the
        // header, top and bottom remain in the hash.
        return this.header.hashCode() ^
               this.left.hashCode() ^
               this.top.hashCode() ^
               this.right.hashCode() ^
               this.bottom.hashCode();
    }

    @Override
    public String toString()
    {
        // The part strings are joined with no separator, so the edge values run together in the
        // output.
        return "PacketSetFrameSize( " + this.header.toString() + this.left.toString() + this.top.toString() + this.right.toString() + this.bottom.toString() + " )";
    }
}
