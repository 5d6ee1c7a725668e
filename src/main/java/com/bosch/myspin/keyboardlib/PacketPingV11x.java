/*
 * Sends a ping carrying a 32-bit UInt32V11x value after a PacketHeaderV11x;
 * PacketPingAcknowledgeV11x has the same layout under type 129. read and write handle header then
 * pingData. equals, hashCode and toString cover the same two parts.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Ping packet carrying a 32-bit payload. New instances use header type 128.
 */
public class PacketPingV11x extends PacketV11x
{
  public PacketHeaderV11x header;
  public UInt32V11x pingData;

  public PacketPingV11x()
  {
    this.header = new PacketHeaderV11x();
    this.pingData = new UInt32V11x();
    // 128 does not fit a signed byte, but the header's & 0xFF on read keeps it 128.
    this.header.type = 128;
  }

  public int getSize()
  {
    // Counts pingData as four bytes, which must match what UInt32V11x writes.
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
    // Replaces the header object; type 128 stays only if argHeader carries it.
    this.header = argHeader;
  }

  public PacketHeaderV11x getHeader()
  {
    return this.header;
  }

  public boolean equals(Object argOther)
  {
    boolean ret = false;

    if ((argOther instanceof PacketPingV11x))
    {
      PacketPingV11x p = (PacketPingV11x)argOther;
      // Both header and pingData must match, so pings that differ only in address compare unequal.
      ret = (this.header.equals(p.header)) && (this.pingData.equals(p.pingData));
    }
    return ret;
  }

  public int hashCode()
  {
    return this.header.hashCode() ^ this.pingData.hashCode();
  }

  public String toString()
  {
    return "PacketPing( " + this.header.toString() + this.pingData.toString() + " )";
  }
}
