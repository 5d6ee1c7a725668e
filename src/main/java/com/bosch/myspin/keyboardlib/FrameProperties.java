/*
 * Holds four properties serialized as seven bytes: mode and style as single unsigned bytes, flags
 * as a four-byte little-endian int, then the extra value. read and write use the same order, and
 * equality compares all four.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class FrameProperties {
  
  // Fields
  public int mode = 1;
  public int style = 1;
  public int flags = 0;
  public UInt8 extra = new UInt8();
  
  public int getSize() {
    return 7;
  }
  
  public void read(LittleEndianInputStream dis) throws IOException {
    // Masking with 0xff keeps the byte unsigned, so mode and style range from 0 to 255 instead of
    // -128 to 127.
    mode = (int) dis.readByte() & 0xff;
    style = (int) dis.readByte() & 0xff;
    flags = dis.readLittleEndianInt();
    extra.read(dis);
  }
  
  public void write(LittleEndianOutputStream dos) throws IOException {
    // The cast keeps only the low eight bits, e.g. a mode of 300 goes out as 44.
    dos.writeByte((byte) mode);
    dos.writeByte((byte) style);
    dos.writeLittleEndianInt(flags);
    extra.write(dos);
  }
  
  @Override
  public boolean equals(Object other) {
    FrameProperties o;
    boolean isEqual = false;
    if (other instanceof FrameProperties) {
      o = (FrameProperties) other;
      isEqual = (mode == o.mode);
      isEqual = (isEqual && (style == o.style));
      isEqual = (isEqual && (flags == o.flags));
      isEqual = (isEqual && extra.equals(o.extra));
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    return Integer.valueOf(mode).hashCode() ^
           Integer.valueOf(style).hashCode() ^
           Integer.valueOf(flags).hashCode() ^
           extra.hashCode();
  }
  
  @Override
  public String toString() {
    return("FrameProperties ( " +
           "ENUM[ " + mode + " ]" +
           "ENUM[ " + style + " ]" +
           "ENUM[ " + flags + " ]" +
           extra.toString() +
           " )");
  }
}
