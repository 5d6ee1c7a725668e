package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header, one unsigned state byte, then the count field, in that wire order.
 */
public class PacketServerState2 extends Packet3
{
    public PacketHeader3 header;
    public int state;
    public PacketStateData count;

    public PacketServerState2()
    {
        this.header = new PacketHeader3();
        // state starts at 1, not 0, on a freshly built packet.
        this.state = 1;
        this.count = new PacketStateData();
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
    public void read(LittleEndianInputStream2 reader) throws IOException
    {
        this.header.read(reader);
        this.state = reader.readByte() & 0xFF;
        // count is read after state. Swapping these would misread both fields.
        this.count.read(reader);
    }

    @Override
    public void write(LittleEndianOutputStream2 writer) throws IOException
    {
        this.header.write(writer);
        writer.writeByte((byte) this.state);
        this.count.write(writer);
    }

    @Override
    public void setHeader(PacketHeader3 header) {
        this.header = header;
    }

    @Override
    public PacketHeader3 getHeader() {
        return this.header;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean retVal = false;
        if (obj instanceof PacketServerState2) {
            retVal = true;
            PacketServerState2 other = (PacketServerState2) obj;
            retVal = retVal && this.header.equals(other.header);
            retVal = retVal && this.state == other.state;
            retVal = retVal && this.count.equals(other.count);
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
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
