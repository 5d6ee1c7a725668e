/*
 * Reads and writes a counted list of unsigned 16-bit values. The header holds the count, and that
 * many two-byte little-endian entries follow it. The values array is reused across reads when it
 * is long enough, so it can be longer than the count. Only the first count entries carry meaning,
 * and equality and hash look at just those.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class CustomDataList {
  
  // Sub-Messages
  public UInt8 header = new UInt8();
  
  // Fields
  public int[] values = null;
  
  public int getSize() {
    // One byte for the header plus two per entry, e.g. a count of 3 gives 7.
    return (header.getValue() * 2) + 1;
  }
  
  public void read(LittleEndianInputStream dis) throws IOException {
    header.read(dis);
    if (values == null || values.length < header.getValue()) {
      values = new int[(int)header.getValue()];
    }
    for (int i = 0; i < header.getValue(); i++) {
      values[i] = (int) dis.readLittleEndianShort() & 0xffff;
    }
  }
  
  public void write(LittleEndianOutputStream dos) throws IOException {
    header.write(dos);
    for (int i = 0; i < header.getValue(); i++) {
      dos.writeLittleEndianShort(values[i]);
    }
  }
  
  @Override
  public boolean equals(Object other) {
    CustomDataList o;
    boolean isEqual = false;
    if (other instanceof CustomDataList) {
      o = (CustomDataList) other;
      isEqual = header.equals(o.header);
      for (int i = 0; i < header.getValue() && isEqual; i++) {
        isEqual = (isEqual && (values[i] == o.values[i]));
      }
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    int hash = header.hashCode();
    for (int i = 0; i < header.getValue(); i++) {
      hash = 31 * hash + values[i];
    }
    return hash;
  }
  
  @Override
  public String toString() {
    return("CustomDataList ( " +
           header.toString() +
           " )");
  }
}
