/*
 * Holds a vehicle-data filter message of type 54: a one-byte count kept in a PacketStateData,
 * followed by that many 32-bit ids. read takes the count first and sizes or reuses the ids array
 * from it, then fills the ids. write, equals and hashCode all loop over the first count entries
 * only, so count, not ids.length, decides what travels on the wire and what is compared.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header, a count, then that many 4-byte little-endian ids.
 */
public class PacketSetVehicleDataFilterV12x extends PacketV12x
{
    public PacketHeaderV12x header;
    /**
     * getCount returns the byte as unsigned, so one packet carries at most 255 ids.
     */
    public PacketStateData count;
    public int[] ids;

    public PacketSetVehicleDataFilterV12x()
    {
        this.header = new PacketHeaderV12x();
        this.count = new PacketStateData();
        // ids starts out null, so write, equals and hashCode throw NullPointerException if count
        // is nonzero before ids is filled.
        this.ids = null;
        // The type is set on this fresh header only; a header given through setHeader keeps its
        // own type.
        this.header.type = 54;
    }
    
    @Override
    public int getSize() {
        int size = 0;
        size += this.header.getSize();
        size += 1;
        // One byte for the count plus 4 per id. Three ids give the header size plus 13.
        size += this.count.getCount() * 4;
        return size;
    }
    
    @Override
    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        this.header.read(reader);
        this.count.read(reader);
        // A negative count is rejected before any array is sized from it.
        if (this.count.getCount() < 0) {
            throw new IOException("Invalid id count: " + this.count.getCount());
        }
        // An existing array that is large enough is reused, so ids may be longer than count. Only
        // the first count entries are valid.
        if (this.ids == null || this.ids.length < this.count.getCount()) {
            // A new array holds only zeros until the loop below fills it, and its length equals
            // count exactly.
            this.ids = new int[this.count.getCount()];
        }
        for (int i = 0; i < this.count.getCount(); ++i) {
            this.ids[i] = reader.readLittleEndianInt();
        }
    }

    @Override
    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.header.write(writer);
        this.count.write(writer);
        // write needs ids to hold at least count entries.
        for (int i = 0; i < this.count.getCount(); ++i) {
            // Each id goes out as four little-endian bytes, matching readLittleEndianInt in read.
            writer.writeLittleEndianInt((int) this.ids[i]);
        }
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
        if (obj instanceof PacketSetVehicleDataFilterV12x) {
            retVal = true;
            PacketSetVehicleDataFilterV12x other = (PacketSetVehicleDataFilterV12x) obj;
            retVal = retVal && this.header.equals(other.header);
            retVal = retVal && this.count.equals(other.count);
            // Only the first count ids are compared. other.ids must be at least that long.
            for (int i = 0; i < this.count.getCount(); ++i) {
                if (retVal) {
                    // Once retVal is false, the if skips the comparison, so the loop keeps running
                    // but reads no more ids.
                    retVal &= (this.ids[i] == other.ids[i]);
                }
            }
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
        int hash = this.header.hashCode() ^
                   this.count.hashCode();
        // Only the first count ids are hashed, matching equals.
        for (int i = 0; i < this.count.getCount(); ++i) {
            // The multiply-and-add makes the order of ids count: starting from h, ids {1, 2} give
            // 961h + 33 and {2, 1} give 961h + 63.
            hash = 31 * hash + this.ids[i];
        }
        return hash;
    }

    @Override
    public String toString()
    {
        return "PacketSetVehicleDataFilter( " + this.header.toString() + this.count.toString() + " )";
    }
}
