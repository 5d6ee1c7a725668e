/*
 * Wraps a signed 64-bit value stored on the wire as eight little-endian bytes; equality and hash
 * depend on the value alone.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class Int64 {
  
  // Fields
  public long value = 0;
  
  // Constructors
  public Int64() { }
  public Int64(long newValue) { value = newValue; }
  
  public int getSize() {
    return 8;
  }
  
  public void read(LittleEndianInputStream dis) throws IOException {
    value = dis.readLittleEndianLong();
  }
  
  public void write(LittleEndianOutputStream dos) throws IOException {
    dos.writeLittleEndianLong(value);
  }
  
  @Override
  public boolean equals(Object other) {
    boolean isEqual = false;
    isEqual = (value == ((Int64)other).value);
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    // Uses Long's hash, which folds the high and low 32-bit halves together with XOR.
    return Long.valueOf(value).hashCode();
  }
  
  @Override
  public String toString() {
    return("Int64 ( " + value + " )");
  }
}
