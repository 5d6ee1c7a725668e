/*
 * Serializes the V11x client protocol version message: the V11x header followed directly by a
 * version record. getSize adds the size that the version object reports to the header size. read
 * and write take the same two steps, header then version. equals and hashCode include the header,
 * so the same version under different headers is unequal.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet type 1: the header followed by a VersionV11x, whose own size is added in getSize.
 */
public class PacketClientProtocolVersionV11x extends PacketV11x {
  
  // Sub-Messages
  public PacketHeaderV11x header = new PacketHeaderV11x();
  public VersionV11x version = new VersionV11x();
  
  /**
   * Type 1 goes into this packet's own header; setHeader later replaces the whole object.
   */
  public PacketClientProtocolVersionV11x() {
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
    // Written right after the header, matching read, with no length or padding between them.
    version.write(dos);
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
    PacketClientProtocolVersionV11x o;
    boolean isEqual = false;
    if (other instanceof PacketClientProtocolVersionV11x) {
      o = (PacketClientProtocolVersionV11x) other;
      // Headers are compared first, and the versions only when the headers match.
      isEqual = header.equals(o.header);
      isEqual = (isEqual && version.equals(o.version));
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    // XOR of header and version hashes; if the two happen to be equal the result is 0.
    return header.hashCode() ^
           version.hashCode();
  }
  
  @Override
  public String toString() {
    // The label omits the version suffix that the class name carries.
    return("PacketClientProtocolVersion( " +
           header.toString() +
           version.toString() +
           " )");
  }
}
