package com.bosch.myspin.keyboardlib;

import java.io.IOException;

 /**
 * Represents a 64 bit integer.
 */
 public class PacketShort {
     /**
      * The value is stored and sent as eight bytes, low byte first. Enclosing packets count it as
      * 8 bytes in getSize.
      */
     public long value;
    /**
     * default base constructor 
     */
    public PacketShort() {
        this.value = 0;
    }

    /**
     * base constructor
     * @param value
     */
    public PacketShort(long value) { 
        this.value = value;
    }

    /**
     * Reads the 64 bit integer data from stream.
     * @param stream
     * @throws IOException
     */
     public void read(DataReader stream) throws IOException {
         // Fewer than eight remaining bytes cause an EOFException from readFully.
         this.value = stream.readLittleLong();
     }
 
    /**
     * Writes the 64 bit integer data to stream.
     * @param stream
     * @throws IOException
     */
     public void write(DataWriter stream) throws IOException {
         stream.writeLittleLong(this.value);
     }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        PacketShort rp = ((PacketShort) obj);
        result = this.value == rp.value;
        return result;
    }

    @Override
    public int hashCode() {
        return ((Long) this.value).hashCode();
    }

    @Override
    public String toString() {
        String result = "Int64 ( ";
        result += this.value;
        result += " )";
        return result;
    }
}
