/*
 * Holds a call request for the older header format: a PacketHeaderV11x followed by the number and
 * then the contact name, as two EncodedStringV11x values. read and write walk the same three parts
 * in the same order, and getSize adds their sizes, so all three must change together when a field
 * is added. The constructor stamps type 50 on the fresh header it creates.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Phone call request: a header (type 50 when new), the phone number, then the contact name, both
 * as EncodedStringV11x.
 */
public class PacketInitiatePhoneCallV11x extends PacketV11x
{
  public PacketHeaderV11x header;
  public EncodedStringV11x phoneNumber;
  public EncodedStringV11x contactName;

  public PacketInitiatePhoneCallV11x()
  {
    this.header = new PacketHeaderV11x();
    this.phoneNumber = new EncodedStringV11x();
    this.contactName = new EncodedStringV11x();
    this.header.type = 50;
  }

  public int getSize()
  {
    // Both strings vary in length, so the size changes whenever either one is set.
    return this.header.getSize() + this.phoneNumber.size() + this.contactName.size();
  }

  public void read(LittleEndianInputStream argInputStream) throws IOException
  {
    this.header.readFrom(argInputStream);
    this.phoneNumber.read(argInputStream);
    // Order matters here: contactName starts where phoneNumber's encoding ends, so swapping them
    // misreads both.
    this.contactName.read(argInputStream);
  }

  public void write(LittleEndianOutputStream argOutputStream) throws IOException
  {
    this.header.writeTo(argOutputStream);
    this.phoneNumber.write(argOutputStream);
    this.contactName.write(argOutputStream);
  }

  /**
   * Replaces the header object outright; type 50 set in the constructor survives only if argHeader
   * carries it.
   */
  public void setHeader(PacketHeaderV11x argHeader) {
    this.header = argHeader;
  }

  public PacketHeaderV11x getHeader() {
    return this.header;
  }

  public boolean equals(Object argOther)
  {
    boolean ret = false;

    if ((argOther instanceof PacketInitiatePhoneCallV11x))
    {
      PacketInitiatePhoneCallV11x p = (PacketInitiatePhoneCallV11x)argOther;
      ret = (this.header.equals(p.header)) && (this.phoneNumber.equals(p.phoneNumber));
      ret = (ret == true) && (this.contactName.equals(p.contactName));
    }
    return ret;
  }

  public int hashCode()
  {
    // XOR of the three parts that equals compares. Swapping number and name gives the same hash
    // for two unequal packets, which is allowed but collides.
    return this.header.hashCode() ^ this.phoneNumber.hashCode() ^ this.contactName.hashCode();
  }

  public String toString()
  {
    return "PacketInitiatePhoneCall( " + this.header.toString() + this.phoneNumber.toString() + this.contactName.toString() + " )";
  }
}
