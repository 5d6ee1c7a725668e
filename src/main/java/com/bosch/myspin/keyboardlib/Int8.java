/*
 * Wraps a signed byte read and written as one raw byte, so values run from -128 to 127; equality
 * and hash depend on the value alone.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class Int8 {
  
  // Fields
  public byte value = 0;
  
  // Constructors
  public Int8() { }
  /**
   * The cast keeps the low eight bits, e.g. 200 becomes -56.
   */
  public Int8(int newValue) { value = (byte)newValue; }
  
  public void read(LittleEndianInputStream dis) throws IOException {
    value = (byte)dis.readByte();
  }
  
  public void write(LittleEndianOutputStream dos) throws IOException {
    dos.writeByte((byte)value);
  }
  
  @Override
  public boolean equals(Object other) {
    boolean isEqual = false;
    isEqual = (value == ((Int8)other).value);
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    return Byte.valueOf(value).hashCode();
  }
  
  @Override
  public String toString() {
    return("Int8 ( " + value + " )");
  }
}
