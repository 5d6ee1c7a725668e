/*
 * Serializes the block-status message as a fixed-size record: the V11x header, then one status
 * byte. read and write take the same two steps in the same order, and getSize adds that single
 * byte to what the header reports, so the three methods must change together. equals and hashCode
 * both cover the header as well as status. As a result, two packets with the same status but
 * different headers are unequal.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet type 40: the header followed by one unsigned byte for status.
 */
public class PacketBlockStatusV11x extends PacketV11x {
  
  // Sub-Messages
  public PacketHeaderV11x header = new PacketHeaderV11x();
  
  // Fields
  public int status = 0;
  
  /**
   * New instances start with type 40 in their own fresh header; setHeader swaps in another header
   * object, and then its type is the one that counts.
   */
  public PacketBlockStatusV11x() {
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
    PacketBlockStatusV11x o;
    boolean isEqual = false;
    if (other instanceof PacketBlockStatusV11x) {
      o = (PacketBlockStatusV11x) other;
      // The header comparison comes first, and status is checked only when the headers already
      // match.
      isEqual = header.equals(o.header);
      isEqual = (isEqual && (status == o.status));
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    // Header and status hashes are combined with XOR, matching the two fields that equals
    // compares.
    return header.hashCode() ^
           Integer.valueOf(status).hashCode();
  }
  
  @Override
  public String toString() {
    // The label omits the version suffix, so this output reads the same as other block-status
    // variants apart from the header text.
    return("PacketBlockStatusV11x( " +
           header.toString() +
           "ENUM[ " + status + " ]" +
           " )");
  }
}
