/*
 * Serializes the V11x client init message, which describes the client to the other side. The
 * record starts with a length-prefixed identity string and four 16-bit ids and revisions. After
 * them come two 4-byte flag words with a frame-properties block between them, and last a
 * custom-data list. getSize adds the fixed widths to the sizes that the variable members report,
 * and read and write walk the members in the same order. equals and hashCode use every member,
 * header included.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet type 11. Wire order is header, identity, four revision/id shorts, flagsOne,
 * frameProperties, flagsTwo, customData.
 */
public class PacketClientInitV11x extends PacketV11x {
  
  // Sub-Messages
  public PacketHeaderV11x header = new PacketHeaderV11x();
  /**
   * Variable-length member; getSize asks it for its own size instead of counting a fixed width.
   */
  public EncodedStringV11x identity = new EncodedStringV11x();
  /**
   * The four UInt16 members each take 2 bytes on the wire, which are the four 2s in getSize.
   */
  public UInt16 manufacturer = new UInt16();
  public UInt16 product = new UInt16();
  public UInt16 hardwareRevision = new UInt16();
  public UInt16 firmwareRevision = new UInt16();
  /**
   * Sits between the two flag words; its size comes from its own getSize.
   */
  public FrameProperties frameProperties = new FrameProperties();
  /**
   * Its size comes from its own getSize, and it is read last.
   */
  public CustomDataList customData = new CustomDataList();
  
  // Fields
  public int flagsOne = 0;
  /**
   * Both flag words are full 4-byte little-endian ints, not single bytes.
   */
  public int flagsTwo = 0;
  
  /**
   * Type 11 goes into this packet's own header; setHeader replaces the whole header object, type
   * included.
   */
  public PacketClientInitV11x() {
    // packet type id
    header.type = 11;
  }

  @Override
  public int getSize() {
    // The two 4s are flagsOne and flagsTwo. For example, with two custom values the part after
    // header and identity is 8 + 4 + 7 + 4 + 5 = 28 bytes.
    return header.getSize() +
           identity.size() +
           2 +
           2 +
           2 +
           2 +
           4 +
           frameProperties.getSize() +
           4 +
           customData.getSize();
  }
  
  @Override
  public void read(LittleEndianInputStream dis) throws IOException {
    // The header is read through readFrom here, while the V12x packets call read on their header.
    header.readFrom(dis);
    identity.read(dis);
    manufacturer.read(dis);
    product.read(dis);
    hardwareRevision.read(dis);
    firmwareRevision.read(dis);
    // flagsOne sits between firmwareRevision and frameProperties, with flagsTwo after them; read,
    // write and getSize must all keep this order.
    flagsOne = dis.readLittleEndianInt();
    frameProperties.read(dis);
    flagsTwo = dis.readLittleEndianInt();
    // customData is last, and its length is set by its own leading count byte.
    customData.read(dis);
  }
  
  @Override
  public void write(LittleEndianOutputStream dos) throws IOException {
    header.writeTo(dos);
    identity.write(dos);
    manufacturer.write(dos);
    product.write(dos);
    hardwareRevision.write(dos);
    firmwareRevision.write(dos);
    // Written as a 4-byte little-endian int, in the same slot where read expects it.
    dos.writeLittleEndianInt(flagsOne);
    frameProperties.write(dos);
    dos.writeLittleEndianInt(flagsTwo);
    // Written last, matching read, because nothing after it would know where it ends without its
    // own count.
    customData.write(dos);
  }
  
  @Override
  public void setHeader(PacketHeaderV11x newHeader) {
    // Stores the given object as is, so later changes to it show in this packet.
    header = newHeader;
  }
  
  @Override
  public PacketHeaderV11x getHeader() {
    return header;
  }
  
  @Override
  public boolean equals(Object other) {
    PacketClientInitV11x o;
    boolean isEqual = false;
    if (other instanceof PacketClientInitV11x) {
      o = (PacketClientInitV11x) other;
      // Each member is compared only while all earlier ones matched, in wire order, starting with
      // the header.
      isEqual = header.equals(o.header);
      isEqual = (isEqual && identity.equals(o.identity));
      isEqual = (isEqual && manufacturer.equals(o.manufacturer));
      isEqual = (isEqual && product.equals(o.product));
      isEqual = (isEqual && hardwareRevision.equals(o.hardwareRevision));
      isEqual = (isEqual && firmwareRevision.equals(o.firmwareRevision));
      isEqual = (isEqual && (flagsOne == o.flagsOne));
      isEqual = (isEqual && frameProperties.equals(o.frameProperties));
      isEqual = (isEqual && (flagsTwo == o.flagsTwo));
      isEqual = (isEqual && customData.equals(o.customData));
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    // XOR over all ten members; members whose hash codes are equal cancel each other out.
    return header.hashCode() ^
           identity.hashCode() ^
           manufacturer.hashCode() ^
           product.hashCode() ^
           hardwareRevision.hashCode() ^
           firmwareRevision.hashCode() ^
           Integer.valueOf(flagsOne).hashCode() ^
           frameProperties.hashCode() ^
           Integer.valueOf(flagsTwo).hashCode() ^
           customData.hashCode();
  }
  
  @Override
  public String toString() {
    // The label omits the version suffix; flag words print as ENUM values in wire order.
    return("PacketClientInit( " +
           header.toString() +
           identity.toString() +
           manufacturer.toString() +
           product.toString() +
           hardwareRevision.toString() +
           firmwareRevision.toString() +
           "ENUM[ " + flagsOne + " ]" +
           frameProperties.toString() +
           "ENUM[ " + flagsTwo + " ]" +
           customData.toString() +
           " )");
  }
}
