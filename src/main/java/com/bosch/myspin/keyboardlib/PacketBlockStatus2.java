package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet type 40: the header followed by one unsigned byte for status.
 */
public class PacketBlockStatus2 extends Packet2 {
  
  // Sub-Messages
  public PacketHeader2 header = new PacketHeader2();
  
  // Fields
  public int status = 0;
  
  public PacketBlockStatus2() {
    // packet type id
    header.type = 40;
  }
  
  @Override
  public int getSize() {
    return header.getSize() +
           1;
  }
  
  @Override
  public void read(LittleEndianInputStream dis) throws IOException {
    header.readFrom(dis);
    // Masked to 0..255; write sends only the low eight bits.
    status = (int) dis.readByte() & 0xff;
  }
  
  @Override
  public void write(LittleEndianOutputStream dos) throws IOException {
    header.writeTo(dos);
    dos.writeByte((byte) status);
  }
  
  @Override
  public void setHeader(PacketHeader2 newHeader) {
    // The given header object is stored as is, so later changes to it show here.
    header = newHeader;
  }
  
  @Override
  public PacketHeader2 getHeader() {
    return header;
  }
  
  @Override
  public boolean equals(Object other) {
    PacketBlockStatus2 o;
    boolean isEqual = false;
    if (other instanceof PacketBlockStatus2) {
      o = (PacketBlockStatus2) other;
      isEqual = header.equals(o.header);
      isEqual = (isEqual && (status == o.status));
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    return header.hashCode() ^
           Integer.valueOf(status).hashCode();
  }
  
  @Override
  public String toString() {
    return("PacketBlockStatus2( " +
           header.toString() +
           "ENUM[ " + status + " ]" +
           " )");
  }
}
