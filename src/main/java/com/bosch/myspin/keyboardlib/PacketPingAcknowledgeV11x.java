/*
 * Answers a ping, carrying a 32-bit value in a UInt32V11x after a PacketHeaderV11x. read and write
 * pass through header and pingData in that order. getSize assumes four bytes for the value.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Ping reply with the same layout as PacketPingV11x. Only the header type differs, 129 when new.
 */
public class PacketPingAcknowledgeV11x extends PacketV11x
{
  public PacketHeaderV11x header;
  public UInt32V11x pingData;

  public PacketPingAcknowledgeV11x()
  {
    this.header = new PacketHeaderV11x();
    // Created with its default value. Nothing here copies the value from a received ping; the
    // caller must set it.
    this.pingData = new UInt32V11x();
    this.header.type = 129;
  }

  public int getSize()
  {
    // The header plus four bytes for pingData, the same as PacketPingV11x.
    return this.header.getSize() + 4;
  }

  public void read(LittleEndianInputStream argInputStream)
    throws IOException
  {
    this.header.readFrom(argInputStream);
    this.pingData.read(argInputStream);
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
    this.pingData.write(argOutputStream);
  }

  public void setHeader(PacketHeaderV11x argHeader)
  {
    // Replaces the header object; type 129 stays only if argHeader carries it.
    this.header = argHeader;
  }

  public PacketHeaderV11x getHeader()
  {
    return this.header;
  }

  public boolean equals(Object argOther)
  {
    boolean ret = false;

    if ((argOther instanceof PacketPingAcknowledgeV11x))
    {
      PacketPingAcknowledgeV11x p = (PacketPingAcknowledgeV11x)argOther;
      // Two acknowledges are equal only when the header, addressing included, and pingData all
      // match.
      ret = (this.header.equals(p.header)) && (this.pingData.equals(p.pingData));
    }
    return ret;
  }

  public int hashCode()
  {
    // XOR of the header and pingData hashes, the same two fields equals compares.
    return this.header.hashCode() ^ this.pingData.hashCode();
  }

  public String toString()
  {
    // Prints header then value with no separator, in wire order.
    return "PacketPingAcknowledge( " + this.header.toString() + this.pingData.toString() + " )";
  }
}
