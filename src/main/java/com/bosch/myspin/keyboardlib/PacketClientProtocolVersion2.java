package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet type 1: the header followed by a Version2, whose own size is added in getSize.
 */
public class PacketClientProtocolVersion2 extends Packet2 {
  
  // Sub-Messages
  public PacketHeader2 header = new PacketHeader2();
  public Version2 version = new Version2();
  
  public PacketClientProtocolVersion2() {
    // packet type id
    header.type = 1;
  }
  
  @Override
  public int getSize() {
    return header.getSize() +
           version.size();
  }
  
  @Override
  public void read(LittleEndianInputStream dis) throws IOException {
    header.readFrom(dis);
    // The version follows the header directly, so the read order must match write.
    version.read(dis);
  }
  
  @Override
  public void write(LittleEndianOutputStream dos) throws IOException {
    header.writeTo(dos);
    version.write(dos);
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
    PacketClientProtocolVersion2 o;
    boolean isEqual = false;
    if (other instanceof PacketClientProtocolVersion2) {
      o = (PacketClientProtocolVersion2) other;
      isEqual = header.equals(o.header);
      isEqual = (isEqual && version.equals(o.version));
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    return header.hashCode() ^
           version.hashCode();
  }
  
  @Override
  public String toString() {
    return("PacketClientProtocolVersion( " +
           header.toString() +
           version.toString() +
           " )");
  }
}
