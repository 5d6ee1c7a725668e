/*
 * A packet of type 65 whose body after the PacketHeaderV11x header is a single unsigned byte
 * giving the audio type, default 1. read and write handle the header first and then that byte, and
 * the size is the header's size plus one.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketAudioTypeResponse extends PacketV11x {
  
  // Sub-Messages
  public PacketHeaderV11x header = new PacketHeaderV11x();
  
  // Fields
  public int audioType = 1;
  
  public PacketAudioTypeResponse() {
    // packet type id
    header.type = 65;
  }
  
  @Override
  public int getSize() {
    return header.getSize() +
           1;
  }
  
  @Override
  public void read(LittleEndianInputStream dis) throws IOException {
    header.readFrom(dis);
    // Masking makes the byte unsigned, from 0 to 255.
    audioType = (int) dis.readByte() & 0xff;
  }
  
  @Override
  public void write(LittleEndianOutputStream dos) throws IOException {
    header.writeTo(dos);
    dos.writeByte((byte) audioType);
  }
  
  @Override
  public void setHeader(PacketHeaderV11x newHeader) {
    // The packet keeps the given header object itself, so later changes made through that
    // reference are seen here.
    header = newHeader;
  }
  
  @Override
  public PacketHeaderV11x getHeader() {
    return header;
  }
  
  @Override
  public boolean equals(Object other) {
    PacketAudioTypeResponse o;
    boolean isEqual = false;
    if (other instanceof PacketAudioTypeResponse) {
      o = (PacketAudioTypeResponse) other;
      isEqual = header.equals(o.header);
      isEqual = (isEqual && (audioType == o.audioType));
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    return header.hashCode() ^
           Integer.valueOf(audioType).hashCode();
  }
  
  @Override
  public String toString() {
    return("PacketAudioTypeResponse( " +
           header.toString() +
           "ENUM[ " + audioType + " ]" +
           " )");
  }
}
