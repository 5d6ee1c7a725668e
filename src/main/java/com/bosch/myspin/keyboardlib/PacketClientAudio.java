/*
 * A packet of type 59 carrying, after the PacketHeaderV11x header, a 32-bit audio value and two
 * unsigned one-byte levels, default 2 and 0. read and write move these in the same order: header,
 * audio value, first level, second level. getSize counts them as the header plus 4, 1 and 1, six
 * bytes past the header.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketClientAudio extends PacketV11x {
  
  // Sub-Messages
  public PacketHeaderV11x header = new PacketHeaderV11x();
  public UInt32 audioData = new UInt32();
  
  // Fields
  public int levelOne = 2;
  public int levelTwo = 0;
  
  public PacketClientAudio() {
    // packet type id
    header.type = 59;
  }
  
  @Override
  public int getSize() {
    return header.getSize() +
           4 +
           1 +
           1;
  }
  
  @Override
  public void read(LittleEndianInputStream dis) throws IOException {
    header.readFrom(dis);
    audioData.read(dis);
    // Masking keeps each level in 0 to 255 rather than a signed byte.
    levelOne = (int) dis.readByte() & 0xff;
    levelTwo = (int) dis.readByte() & 0xff;
  }
  
  @Override
  public void write(LittleEndianOutputStream dos) throws IOException {
    header.writeTo(dos);
    audioData.write(dos);
    // Casting to byte sends only the low eight bits, so a level of 258 would go out as 2.
    dos.writeByte((byte) levelOne);
    dos.writeByte((byte) levelTwo);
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
    PacketClientAudio o;
    boolean isEqual = false;
    if (other instanceof PacketClientAudio) {
      o = (PacketClientAudio) other;
      isEqual = header.equals(o.header);
      isEqual = (isEqual && audioData.equals(o.audioData));
      isEqual = (isEqual && (levelOne == o.levelOne));
      isEqual = (isEqual && (levelTwo == o.levelTwo));
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    // XOR of all four hashes; since XOR ignores order, swapping the two levels leaves the hash
    // unchanged.
    return header.hashCode() ^
           audioData.hashCode() ^
           Integer.valueOf(levelOne).hashCode() ^
           Integer.valueOf(levelTwo).hashCode();
  }
  
  @Override
  public String toString() {
    return("PacketClientAudio( " +
           header.toString() +
           audioData.toString() +
           "ENUM[ " + levelOne + " ]" +
           "ENUM[ " + levelTwo + " ]" +
           " )");
  }
}
