/*
 * Carries a rectangle header, frame properties, two values counted as one byte each, a four-byte
 * count, and count raw payload bytes, read and written in that order. The payload array is reused
 * when it is big enough, so it may be longer than count. Size, equality and hash look only at the
 * first count bytes.
 */
package com.bosch.myspin.keyboardlib;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class FrameRectangle {
  
  // Sub-Messages
  public Rectangle rectHeader = new Rectangle();
  public FrameProperties properties = new FrameProperties();
  public UInt8 origin = new UInt8();
  public UInt8 size = new UInt8();
  public UInt32 count = new UInt32();
  
  // Fields
  public byte[] payload = null;
  
  public int getSize() {
    // The properties add 7 bytes, the literals add 1, 1 and 4 for origin, size and count, and the
    // payload adds one byte per count, e.g. count 100 gives rectHeader.size() + 113.
    return rectHeader.size() +
           properties.getSize() +
           1 +
           1 +
           4 +
           (count.getValue() * 1);
  }
  
  public void read(LittleEndianInputStream dis) throws IOException {
    rectHeader.read(dis);
    properties.read(dis);
    origin.read(dis);
    size.read(dis);
    count.read(dis);
    int length = count.getValue();
    if (length < 0) {
      throw new IOException("Invalid payload length: " + length);
    }
    if (payload == null || payload.length < length) {
      // A too-small buffer is replaced by one built while reading, while a big-enough one is
      // filled in place with readFully, which fails at end of stream.
      payload = readPayload(dis, length);
    } else {
      dis.readFully(payload, 0, length);
    }
  }
  
  private static byte[] readPayload(LittleEndianInputStream dis, int length) throws IOException {
    // Reads in chunks of at most 8192 bytes and grows the output as bytes arrive, so a large
    // declared count does not allocate its full size up front. For example, 20000 bytes take at
    // least three reads of 8192, 8192 and 3616. A read returning -1 before remaining reaches zero
    // ends with EOFException.
    byte[] chunk = new byte[Math.min(length, 8192)];
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
    int remaining = length;
    while (remaining > 0) {
      int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
      if (n < 0) {
        throw new EOFException();
      }
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }
  
  public void write(LittleEndianOutputStream dos) throws IOException {
    rectHeader.write(dos);
    properties.write(dos);
    origin.write(dos);
    size.write(dos);
    count.write(dos);
    if (payload != null) {
      dos.write(payload, 0, count.getValue());
    }
  }
  
  @Override
  public boolean equals(Object other) {
    FrameRectangle o;
    boolean isEqual = false;
    if (other instanceof FrameRectangle) {
      o = (FrameRectangle) other;
      isEqual = rectHeader.equals(o.rectHeader);
      isEqual = (isEqual && properties.equals(o.properties));
      isEqual = (isEqual && origin.equals(o.origin));
      isEqual = (isEqual && size.equals(o.size));
      isEqual = (isEqual && count.equals(o.count));
      for (int i = 0; i < count.getValue() && isEqual; i++) {
        isEqual = (isEqual && (payload[i] == o.payload[i]));
      }
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    int hash = rectHeader.hashCode() ^
           properties.hashCode() ^
           origin.hashCode() ^
           size.hashCode() ^
           count.hashCode();
    for (int i = 0; i < count.getValue(); i++) {
      hash = 31 * hash + payload[i];
    }
    return hash;
  }
  
  @Override
  public String toString() {
    return("FrameRectangle ( " +
           rectHeader.toString() +
           properties.toString() +
           origin.toString() +
           size.toString() +
           count.toString() +
           " )");
  }
}
