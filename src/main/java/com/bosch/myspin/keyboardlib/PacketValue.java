/*
 * Holds a counted list of FrameBufferEntry objects: a one-byte count followed by that many
 * entries, each read and written through FrameBufferEntry. After reuse the entries array can be
 * longer than count; every loop stops at count, so slots beyond it are ignored.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Represents a list of frame buffer entries.
 */
 public class PacketValue {
     public UInt8 count;
     public FrameBufferEntry[] entries;
 
     /**
      * base constructor 
      */
    public PacketValue() {
        this.count = new UInt8();
        this.entries = null;
    }

    /**
     * @return the size needed to store this entry including header
     */
    public int getSize() {
        int totalSize = 0;
        // One byte for the count field.
        totalSize += 1;
        totalSize += this.getEntriesSize();
        return totalSize;
    }

     public void read(DataReader stream) throws IOException {
         this.count.read(stream);
         // The array is replaced only when it is too small; existing entry objects are kept and
         // reused across reads.
         if (this.entries == null || this.entries.length < this.count.getValue()) {
             this.entries = new FrameBufferEntry[this.count.getValue()];
         }
         for (int i=0; i<this.count.getValue(); i++) {
             if (this.entries[i] == null) {
                 this.entries[i] = new FrameBufferEntry();
             }
             this.entries[i].read(stream);
         }
     }
 
     public void write(DataWriter stream) throws IOException {
         // Before writing, entries must hold at least count non-null entries, or the loop fails.
         this.count.write(stream);
         for (int i=0; i<this.count.getValue(); i++) {
             this.entries[i].write(stream);
         }
     }

     /**
      * Sums the sizes of the first count entries. For example, two entries with 3 and 5 payload
      * bytes add 4 + 3 and 4 + 5, plus the bytes of each entry's own size value.
      */
     public int getEntriesSize() {
        int totalSize = 0;
        for (int i=0; i<this.count.getValue(); i++) {
            totalSize += this.entries[i].getSize();
        }
        return totalSize;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof PacketValue) {
            PacketValue rp = ((PacketValue) obj);
            result = this.count.equals(rp.count);
            for (int i = 0; i < this.count.getValue(); i++) {
                if (result && this.entries[i].equals(rp.entries[i])) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        int result = this.count.hashCode();
        for (int i = 0; i < this.count.getValue(); i++) {
            result = 31 * result + this.entries[i].hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        String result = "FrameRectangleList ( ";
        result += this.count.toString();
        result += " )";
        return result;
    }
}
