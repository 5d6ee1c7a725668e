/*
 * Adds little-endian writers to DataOutputStream. They write straight to the wrapped stream and
 * update the inherited byte counter themselves through addWritten.
 */
package com.bosch.myspin.keyboardlib;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LittleEndianOutputStream extends DataOutputStream {
  
  private byte[] buffer = new byte[8];
  
  public LittleEndianOutputStream(OutputStream out) {
    super(out);
  }
  
  private void addWritten(int count) {
    written += count;
    // Past Integer.MAX_VALUE the int wraps negative, so the count is pinned at the maximum
    // instead.
    if (written < 0) written = Integer.MAX_VALUE; 
  }
  
  public final void writeLittleEndianShort(int val) throws IOException {
    // Low byte first, e.g. 0x1234 goes out as 0x34 then 0x12; bits above 16 are dropped.
    out.write((val >>> 0) & 0xff);
    out.write((val >>> 8) & 0xff);
    addWritten(2);
  }
  
  public final void writeLittleEndianLong(long val) throws IOException {
    buffer[7] = (byte)(val >>> 56);
    buffer[6] = (byte)(val >>> 48);
    buffer[5] = (byte)(val >>> 40);
    buffer[4] = (byte)(val >>> 32);
    buffer[3] = (byte)(val >>> 24);
    buffer[2] = (byte)(val >>> 16);
    buffer[1] = (byte)(val >>> 8);
    buffer[0] = (byte)(val >>> 0);
    out.write(buffer, 0, 8);
    addWritten(8);
  }
  
  public final void writeLittleEndianInt(int val) throws IOException {
    out.write((val >>> 0) & 0xff);
    out.write((val >>> 8) & 0xff);
    out.write((val >>> 16) & 0xff);
    out.write((val >>> 24) & 0xff);
    addWritten(4);
  }
  
}
