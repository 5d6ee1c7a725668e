/*
 * A packet of type 56 whose body after the PacketHeaderV11x header is one 32-bit vehicle data
 * value, so its size is the header's size plus four bytes. read and write take the header first,
 * then the value, and equality and hash use both.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketBlacklistUrgentVehicleData extends PacketV11x {
  
  // Sub-Messages
  public PacketHeaderV11x header = new PacketHeaderV11x();
  
  // Fields
  public UInt32 vehicleData = new UInt32();
  
  public PacketBlacklistUrgentVehicleData() {
    // packet type id
    header.type = 56;
  }
  
  @Override
  public int getSize() {
    return header.getSize() +
           4;
  }
  
  @Override
  public void read(LittleEndianInputStream dis) throws IOException {
    header.readFrom(dis);
    vehicleData.read(dis);
  }
  
  @Override
  public void write(LittleEndianOutputStream dos) throws IOException {
    header.writeTo(dos);
    vehicleData.write(dos);
  }
  
  @Override
  public void setHeader(PacketHeaderV11x newHeader) {
    // Stores the given header by reference, replacing the one whose type the constructor set to
    // 56.
    header = newHeader;
  }
  
  @Override
  public PacketHeaderV11x getHeader() {
    return header;
  }
  
  @Override
  public boolean equals(Object other) {
    PacketBlacklistUrgentVehicleData o;
    boolean isEqual = false;
    if (other instanceof PacketBlacklistUrgentVehicleData) {
      o = (PacketBlacklistUrgentVehicleData) other;
      isEqual = header.equals(o.header);
      // Both header and value must match, and an object of another class is never equal.
      isEqual = (isEqual && vehicleData.equals(o.vehicleData));
    }
    
    return isEqual;
  }
  
  @Override
  public int hashCode() {
    return header.hashCode() ^
           vehicleData.hashCode();
  }
  
  @Override
  public String toString() {
    return("PacketBlacklistUrgentVehicleData( " +
           header.toString() +
           vehicleData.toString() +
           " )");
  }
}
