/*
 * Holds a header of type 36, an unsigned state byte and a PacketStateData count. write emits the
 * header, the state byte and then whatever count.write produces, while getSize adds one byte each
 * for state and count to the header size. equals, hashCode and toString cover all three parts.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header, one unsigned state byte, then the count field, in that wire order.
 */
public class PacketServerStateV12x extends PacketV12x
{
    public PacketHeaderV12x header;
    public int state;
    public PacketStateData count;

    public PacketServerStateV12x()
    {
        this.header = new PacketHeaderV12x();
        // state starts at 1, not 0, on a freshly built packet.
        this.state = 1;
        this.count = new PacketStateData();
        // The type is assigned on the header built just above. A header passed to setHeader later
        // replaces both that object and its type.
        this.header.type = 36;
    }
    
    @Override
    public int getSize() {
        int size = 0;
        size += this.header.getSize();
        size += 1;
        // The count field is counted as a single byte here. This must match what count.write
        // emits.
        size += 1;
        return size;
    }
    
    @Override
    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        this.header.read(reader);
        // The mask keeps state in 0..255.
        this.state = reader.readByte() & 0xFF;
        // count is read after state. Swapping these would misread both fields.
        this.count.read(reader);
    }

    @Override
    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.header.write(writer);
        writer.writeByte((byte) this.state);
        this.count.write(writer);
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
        if (obj instanceof PacketServerStateV12x) {
            retVal = true;
            PacketServerStateV12x other = (PacketServerStateV12x) obj;
            // Comparison stops at the first mismatch, because each step is ANDed with the result
            // so far.
            retVal = retVal && this.header.equals(other.header);
            retVal = retVal && this.state == other.state;
            retVal = retVal && this.count.equals(other.count);
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
        // The result is the XOR of the three parts, so a state of 0 contributes nothing.
        return this.header.hashCode() ^
               ((Integer) this.state).hashCode() ^
               this.count.hashCode();
    }

    @Override
    public String toString()
    {
        // The label omits the class's trailing digit.
        return "PacketServerState( " + this.header.toString() + "ENUM[ " + this.state + " ]" + this.count.toString() + " )";
    }
}
