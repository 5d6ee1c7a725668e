/*
 * A packet of type 67 whose body after the PacketHeaderV11x header is a flags byte, a 16-bit
 * metadata value, a 16-bit length, and then that many raw data bytes. The wire order comes from
 * read and write, not from the field declarations. The data array is reused when long enough, so
 * only the first dataLength bytes count for size, output, equality and hash.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketClientCustomData extends PacketV11x {
  
  // Sub-Messages
  public PacketHeaderV11x header = new PacketHeaderV11x();
  public UInt16 metadata = new UInt16();
  public UInt16 dataLength = new UInt16();
  
  // Fields
  public int flags = 1;
  public byte[] data = null;
  
  public PacketClientCustomData() {
    // packet type id
    header.type = 67;
  }
  
  @Override
  public int getSize() {
    // Five fixed bytes past the header plus the data, e.g. a length of 10 gives the header's size
    // plus 15.
    return header.getSize() +
           1 +
           2 +
           2 +
           (dataLength.getValue() * 1);
  }
  
  @Override
  public void read(LittleEndianInputStream dis) throws IOException {
    header.readFrom(dis);
    flags = (int) dis.readByte() & 0xff;
    metadata.read(dis);
    dataLength.read(dis);
    // A new array is made only when none exists or the current one is shorter than the declared
    // length.
    if (data == null || data.length < dataLength.getValue()) {
      data = new byte[(int)dataLength.getValue()];
    }
    dis.read(data, 0, dataLength.getValue());
  }
  
  @Override
  public void write(LittleEndianOutputStream dos) throws IOException {
    header.writeTo(dos);
    dos.writeByte((byte) flags);
    metadata.write(dos);
    dataLength.write(dos);
    if (data != null) {
      dos.write(data, 0, dataLength.getValue());
    }
  }
  
  @Override
  public void setHeader(PacketHeaderV11x newHeader) {
    header = newHeader;
  }
  
  @Override
  public PacketHeaderV11x getHeader() {
    return header;
  }
  
  @Override
  public boolean equals(Object other) {
    PacketClientCustomData o;
    boolean isEqual = false;
    if (other instanceof PacketClientCustomData) {
      o = (PacketClientCustomData) other;
      isEqual = header.equals(o.header);
      isEqual = (isEqual && (flags == o.flags));
      isEqual = (isEqual && metadata.equals(o.metadata));
      isEqual = (isEqual && dataLength.equals(o.dataLength));
      for (int i = 0; i < dataLength.getValue() && isEqual; i++) {
        isEqual = (isEqual && (data[i] == o.data[i]));
      }
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    int hash = header.hashCode() ^
           Integer.valueOf(flags).hashCode() ^
           metadata.hashCode() ^
           dataLength.hashCode();
    // The null check lets a packet that never read or set data still produce a hash.
    for (int i = 0; data != null && i < dataLength.getValue(); i++) {
      hash = 31 * hash + data[i];
    }
    return hash;
  }
  
  @Override
  public String toString() {
    return("PacketClientCustomData( " +
           header.toString() +
           "ENUM[ " + flags + " ]" +
           metadata.toString() +
           dataLength.toString() +
           " )");
  }
}
