package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet type 42: the header followed by one unsigned byte for health.
 */
public class PacketBlockHealth2 extends Packet2 {
  
  // Sub-Messages
  public PacketHeader2 header = new PacketHeader2();
  
  // Fields
  public int health = 0;
  
  public PacketBlockHealth2() {
    // packet type id
    header.type = 42;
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
    health = (int) dis.readByte() & 0xff;
  }
  
  @Override
  public void write(LittleEndianOutputStream dos) throws IOException {
    header.writeTo(dos);
    dos.writeByte((byte) health);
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
    PacketBlockHealth2 o;
    boolean isEqual = false;
    if (other instanceof PacketBlockHealth2) {
      o = (PacketBlockHealth2) other;
      isEqual = header.equals(o.header);
      isEqual = (isEqual && (health == o.health));
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    return header.hashCode() ^
           Integer.valueOf(health).hashCode();
  }
  
  @Override
  public String toString() {
    return("PacketBlockHealth2( " +
           header.toString() +
           "ENUM[ " + health + " ]" +
           " )");
  }
}
