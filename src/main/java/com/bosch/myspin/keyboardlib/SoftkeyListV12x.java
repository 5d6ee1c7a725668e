/*
 * Holds a soft key list as a count field plus an id array, read and written through the V12x
 * stream classes. Reading reuses the array when it is large enough. Writing, equality and hashing
 * all stop at the count.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * A one-byte count followed by that many one-byte ids.
 */
public class SoftkeyListV12x
{
    public PacketStateData count;
    public int[] ids;

    public SoftkeyListV12x()
    {
        this.count = new PacketStateData();
        this.ids = null;
    }

    public int size() {
        int size = 0;
        // Three ids give 3 + 1 = 4 bytes.
        size += this.count.getCount() * 1;
        size += 1;
        return size;
    }

    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        this.count.read(reader);
        // A negative count is rejected here, before it can reach new int[] and raise
        // NegativeArraySizeException.
        if (this.count.getCount() < 0) {
            throw new IOException("Invalid softkey count: " + this.count.getCount());
        }
        // An array that is large enough is reused, so ids can be longer than count. Entries past
        // count are stale.
        if (this.ids == null || this.ids.length < this.count.getCount()) {
            this.ids = new int[this.count.getCount()];
        }
        for (int i = 0; i < this.count.getCount(); ++i) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so every id lies in
            // 0..255.
            this.ids[i] = reader.readByte() & 0xFF;
        }
    }

    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        this.count.write(writer);
        for (int i = 0; i < this.count.getCount(); ++i) {
            // Each id is written as one byte. ids must have at least count entries.
            writer.writeByte(this.ids[i]);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean retVal = false;
        if (obj instanceof SoftkeyListV12x) {
            // retVal starts true and is cleared by the first mismatch, after which the remaining
            // ids are no longer compared.
            retVal = true;
            SoftkeyListV12x other = (SoftkeyListV12x) obj;
            retVal = retVal && this.count.equals(other.count);
            for (int i = 0; i < this.count.getCount(); ++i) {
                if (retVal) {
                    retVal &= (this.ids[i] == other.ids[i]);
                }
            }
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
        // Only the first count ids enter the hash, matching equals, so stale entries past count
        // never change it.
        int hash = this.count.hashCode();
        for (int i = 0; i < this.count.getCount(); ++i) {
            hash = 31 * hash + this.ids[i];
        }
        return hash;
    }

    @Override
    public String toString()
    {
        // Prints only the count, not the ids.
        return "SoftkeyList ( " + this.count.toString() + " )";
    }
}
