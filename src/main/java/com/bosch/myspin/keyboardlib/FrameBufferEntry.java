/*
 * Holds one frame buffer entry: a size value, a 32-bit length, and that many payload bytes, read
 * and written in that order. PacketValue reads and writes a counted list of these entries. After
 * reuse the data array can be longer than length, so every method that touches the payload uses
 * only its first length bytes.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Represents a single entry from the frame buffer.
 */
 public class FrameBufferEntry {
     public PacketSizeValue size;
     public UInt32 length;
     /**
      * Payload bytes, of which only the first length.getValue() count; it stays null until a read
      * or an assignment.
      */
     public byte[] data;
 
     /**
      * base constructor 
      */
    public FrameBufferEntry() {
        this.size = new PacketSizeValue();
        this.length = new UInt32();
        this.data = null;
    }

    /**
     * @return the size needed to store this entry including header
     */
    public int getSize() {
        int totalSize = 0;
        totalSize += this.size.getSize();
        // Four bytes for the length field, added as a constant.
        totalSize += 4;
        totalSize += this.length.getValue() * 1;
        return totalSize;
    }

     public void read(DataReader stream) throws IOException {
         this.size.read(stream);
         this.length.read(stream);
         final int entryLength = this.length.getValue();
         // Rejects a negative length, or one larger than the bytes the stream reports as
         // remaining, before any array is allocated from it.
         if (entryLength < 0 || entryLength > stream.available()) {
             throw new IOException("Invalid frame buffer entry length: " + entryLength);
         }
         // Keeps the previous array when it is large enough, so repeated reads into the same entry
         // do not reallocate.
         if (this.data == null || this.data.length < entryLength) {
             this.data = new byte[entryLength];
         }
         stream.read(this.data, 0, this.length.getValue());
     }
 
     public void write(DataWriter stream) throws IOException {
         this.size.write(stream);
         this.length.write(stream);
         // With no payload array, only the size value and the length are written.
         if (this.data != null) {
             stream.write(this.data, 0, this.length.getValue());
         }
     }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof FrameBufferEntry) {
            FrameBufferEntry rp = ((FrameBufferEntry) obj);
            result = this.size.equals(rp.size) && this.length.equals(rp.length);
            for (int i = 0; i < this.length.getValue(); i++) {
                if (result && this.data[i] == rp.data[i]) {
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
        int result = this.size.hashCode() ^ this.length.hashCode();
        for (int i = 0; i < this.length.getValue(); i++) {
            result = 31 * result + this.data[i];
        }
        return result;
    }

    @Override
    public String toString() {
        String result = "FrameRectangle ( ";
        result += this.size.toString();
        result += this.length.toString();
        result += " )";
        return result;
    }
}
