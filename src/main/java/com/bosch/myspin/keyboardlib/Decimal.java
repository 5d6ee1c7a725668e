/*
 * Pairs an eight-byte signed integer with a one-byte signed integer and moves them to and from a
 * stream in that order, nine bytes in all. Equality needs both parts to match, and the hash XORs
 * their hashes.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class Decimal {
  
  // Fields
  public Int64 int64Field = new Int64();
  public Int8 int8Field = new Int8();
  
  public int getSize() {
    return 9;
  }
  
  public void read(LittleEndianInputStream dis) throws IOException {
    // The wider field comes first on the wire, and write keeps the same order.
    int64Field.read(dis);
    int8Field.read(dis);
  }
  
  public void write(LittleEndianOutputStream dos) throws IOException {
    int64Field.write(dos);
    int8Field.write(dos);
  }
  
  @Override
  public boolean equals(Object other) {
    Decimal o;
    boolean isEqual = false;
    if (other instanceof Decimal) {
      o = (Decimal) other;
      isEqual = int64Field.equals(o.int64Field);
      isEqual = (isEqual && int8Field.equals(o.int8Field));
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    return int64Field.hashCode() ^
           int8Field.hashCode();
  }
  
  @Override
  public String toString() {
    return("Decimal ( " +
           int64Field.toString() +
           int8Field.toString() +
           " )");
  }
}
