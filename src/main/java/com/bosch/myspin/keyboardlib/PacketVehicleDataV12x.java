/*
 * Holds one vehicle-data packet and moves it to and from little-endian streams: header first, then
 * a 4-byte timestamp, then an encoded string. getSize adds the three parts so a caller can size a
 * buffer before write. read and write walk the same three fields in the same order. The
 * constructor stamps packet type 55 into a fresh header, and equals and hashCode compare all three
 * parts.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header, a 4-byte timestamp, then an encoded string.
 */
public class PacketVehicleDataV12x extends PacketV12x
{
    public PacketHeaderV12x header;
    public CountField timestamp;
    public EncodedStringV12x info;

    public PacketVehicleDataV12x()
    {
        this.header = new PacketHeaderV12x();
        this.timestamp = new CountField();
        this.info = new EncodedStringV12x();
        // Only the header built here gets type 55; setHeader replaces the whole object, so a
        // header passed in keeps whatever type it carries.
        this.header.type = 55;
    }
    
    @Override
    public int getSize() {
        int size = 0;
        size += this.header.getSize();
        // The timestamp always counts 4 bytes, whatever its value.
        size += 4;
        // info adds 3 prefix bytes plus its byte length, so a 10-byte string adds 13.
        size += this.info.size();
        return size;
    }
    
    @Override
    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        this.header.read(reader);
        // The timestamp comes before the string on the wire. Read and write keep that order.
        this.timestamp.read(reader);
        this.info.read(reader);
    }

    @Override
    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.header.write(writer);
        this.timestamp.write(writer);
        this.info.write(writer);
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
        // Null or any other class gives false, since instanceof fails for both.
        if (obj instanceof PacketVehicleDataV12x) {
            retVal = true;
            PacketVehicleDataV12x other = (PacketVehicleDataV12x) obj;
            retVal = retVal && this.header.equals(other.header);
            retVal = retVal && this.timestamp.equals(other.timestamp);
            retVal = retVal && this.info.equals(other.info);
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
        return this.header.hashCode() ^
               this.timestamp.hashCode() ^
               this.info.hashCode();
    }

    @Override
    public String toString()
    {
        // info prints its decoded text, which is null if no bytes have been set.
        return "PacketVehicleData( " + this.header.toString() + this.timestamp.toString() + this.info.toString() + " )";
    }
}
