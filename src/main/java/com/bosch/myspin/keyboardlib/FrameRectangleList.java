/*
 * Holds a one-byte count followed by that many frame rectangles, each read and written by its own
 * methods in array order. Both the array and its elements are reused on read, so earlier objects
 * keep their payload buffers. Write, size, equality and hash use only the first count entries,
 * which must be non-null.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class FrameRectangleList {
  
  // Sub-Messages
  public UInt8 count = new UInt8();
  
  // Fields
  public FrameRectangle[] rectangles = null;
  
  public int getSize() {
    return getPayloadSize() +
           1;
  }
  
  public void read(LittleEndianInputStream dis) throws IOException {
    count.read(dis);
    if (rectangles == null || rectangles.length < count.getValue()) {
      rectangles = new FrameRectangle[(int)count.getValue()];
    }
    for (int i = 0; i < count.getValue(); i++) {
      // Slots left empty by a new array, or beyond what earlier reads filled, get a fresh
      // rectangle before reading.
      if (rectangles[i] == null) {
        rectangles[i] = new FrameRectangle();
      }
      rectangles[i].read(dis);
    }
  }
  
  public void write(LittleEndianOutputStream dos) throws IOException {
    count.write(dos);
    for (int i = 0; i < count.getValue(); i++) {
      rectangles[i].write(dos);
    }
  }
  
  public int getPayloadSize() {
    int size = 0;
    for (int i = 0; i < count.getValue(); i++) {
      size += rectangles[i].getSize();
    }
    return size;
  }
  
  @Override
  public boolean equals(Object other) {
    FrameRectangleList o;
    boolean isEqual = false;
    if (other instanceof FrameRectangleList) {
    	o = (FrameRectangleList) other;
      isEqual = count.equals(o.count);
      for (int i = 0; i < count.getValue() && isEqual; i++) {
        isEqual = isEqual && rectangles[i].equals(o.rectangles[i]);
      }
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    int hash = count.hashCode();
    for (int i = 0; i < count.getValue(); i++) {
      hash = 31 * hash + rectangles[i].hashCode();
    }
    return hash;
  }
  
  @Override
  public String toString() {
    // Only the count is printed, not the rectangles.
    return("FrameRectangleList ( " +
           count.toString() +
           " )");
  }
}
