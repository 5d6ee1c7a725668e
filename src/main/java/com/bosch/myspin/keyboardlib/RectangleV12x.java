/*
 * Holds a rectangle as four 2-byte edges and moves it to and from little-endian streams in left,
 * top, right, bottom order. size is a fixed 8, read and write use the same edge order, and equals
 * and hashCode compare all four edges.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Four edges in left, top, right, bottom order. The same layout appears inline in
 * PacketSetFrameSizeV12x.
 */
public class RectangleV12x
{
    public PacketByteBuffer left;
    public PacketByteBuffer top;
    public PacketByteBuffer right;
    public PacketByteBuffer bottom;

    public RectangleV12x()
    {
        // All four edges exist from construction, so size, read and write never meet a null field.
        this.left = new PacketByteBuffer();
        this.top = new PacketByteBuffer();
        this.right = new PacketByteBuffer();
        this.bottom = new PacketByteBuffer();
    }

    // four 16-bit values
    public int size() {
        // The total is always 8, whatever the field values.
        int size = 0;
        size += 2;
        size += 2;
        size += 2;
        size += 2;
        return size;
    }

    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        // The read order must match the write order exactly, or edges come back swapped.
        this.left.read(reader);
        this.top.read(reader);
        this.right.read(reader);
        this.bottom.read(reader);
    }

    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.left.write(writer);
        this.top.write(writer);
        this.right.write(writer);
        this.bottom.write(writer);
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean retVal = false;
        // Null or another class gives false.
        if (obj instanceof RectangleV12x) {
            retVal = true;
            RectangleV12x other = (RectangleV12x) obj;
            // Edges are compared by position, so a rectangle with left and right swapped is a
            // different rectangle.
            retVal = retVal && this.left.equals(other.left);
            retVal = retVal && this.top.equals(other.top);
            retVal = retVal && this.right.equals(other.right);
            retVal = retVal && this.bottom.equals(other.bottom);
        }
        return retVal;
    }

    /**
     * XOR ignores which edge holds which value, so swapping left and right keeps the hash while
     * equals returns false.
     */
    @Override
    public int hashCode()
    {
        return this.left.hashCode() ^
               this.top.hashCode() ^
               this.right.hashCode() ^
               this.bottom.hashCode();
    }

    @Override
    public String toString()
    {
        // The edge strings are joined without separators.
        return "Rectangle ( " + this.left.toString() + this.top.toString() + this.right.toString() + this.bottom.toString() + " )";
    }
}
