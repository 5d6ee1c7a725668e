/*
 * Adds little-endian readers for 16, 32 and 64-bit values to a DataInputStream, whose own readers
 * use big-endian order.
 */
package com.bosch.myspin.keyboardlib;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class LittleEndianInputStream extends DataInputStream {
  
  private byte[] buffer = new byte[8];

  public LittleEndianInputStream(InputStream in)  {
    super(in);
  }
  
  public final short readLittleEndianShort() throws IOException {
    int b1 = in.read();
    int b2 = in.read();
    if ((b2 | b1) < 0) throw new EOFException();
    // The first byte is the low one, e.g. bytes 0x34 then 0x12 give 0x1234.
    return (short)((b1 << 0) + (b2 << 8));
  }
  
  public final int readLittleEndianInt() throws IOException {
    int b1 = in.read();
    int b2 = in.read();
    int b3 = in.read();
    int b4 = in.read();
    // read returns -1 at end of stream, so the OR is negative if any byte was missing.
    if ((b4 | b3 | b2 | b1) < 0) throw new EOFException();
    return ((b1 << 0) + (b2 << 8) + (b3 << 16) + (b4 << 24));
  }
  
  public final long readLittleEndianLong() throws IOException {
    readFully(buffer, 0, 8);
    // Only the top byte keeps its sign; the others are masked to 0..255 so sign extension cannot
    // spill into higher bits. Byte 3 is widened to long before shifting because 0xff << 24 in int
    // arithmetic would turn negative.
    return (((long)buffer[7] << 56) +
            ((long)(buffer[6] & 255) << 48) +
            ((long)(buffer[5] & 255) << 40) +
            ((long)(buffer[4] & 255) << 32) +
            ((long)(buffer[3] & 255) << 24) +
            ((buffer[2] & 255) << 16) +
            ((buffer[1] & 255) << 8) +
            ((buffer[0] & 255) << 0));
  }
  
}
