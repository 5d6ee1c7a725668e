/*
 * Packet type 42 for the V11x stream classes: a header followed by one unsigned byte of health.
 * getSize, read and write all follow that layout.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet type 42: the header followed by one unsigned byte for health.
 */
public class PacketBlockHealthV11x extends PacketV11x {
  
  // Sub-Messages
  public PacketHeaderV11x header = new PacketHeaderV11x();
  
  // Fields
  public int health = 0;
  
  public PacketBlockHealthV11x() {
    // packet type id
    header.type = 42;
  }
  
  @Override
  public int getSize() {
    // The one byte is the health value.
    return header.getSize() +
           1;
  }
  
  @Override
  public void read(LittleEndianInputStream dis) throws IOException {
    // The header comes first, matching the order in write.
    header.readFrom(dis);
    // Masked to 0..255; write sends only the low eight bits.
    health = (int) dis.readByte() & 0xff;
  }
  
  @Override
  public void write(LittleEndianOutputStream dos) throws IOException {
    header.writeTo(dos);
    // Only the low eight bits are sent; 256 goes out as 0.
    dos.writeByte((byte) health);
  }
  
  @Override
  public void setHeader(PacketHeaderV11x newHeader) {
    // The given header object is stored as is, so later changes to it show here.
    header = newHeader;
  }
  
  @Override
  public PacketHeaderV11x getHeader() {
    return header;
  }
  
  @Override
  public boolean equals(Object other) {
    PacketBlockHealthV11x o;
    boolean isEqual = false;
    if (other instanceof PacketBlockHealthV11x) {
      o = (PacketBlockHealthV11x) other;
      // health is compared only after the headers match.
      isEqual = header.equals(o.header);
      isEqual = (isEqual && (health == o.health));
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    // Integer.valueOf(health).hashCode() is health itself, XORed with the header hash.
    return header.hashCode() ^
           Integer.valueOf(health).hashCode();
  }
  
  @Override
  public String toString() {
    return("PacketBlockHealthV11x( " +
           header.toString() +
           "ENUM[ " + health + " ]" +
           " )");
  }
}
