package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Ping packet carrying a 32-bit payload. New instances use header type 128.
 */
public class PacketPing2 extends Packet2
{
  public PacketHeader2 header;
  public UInt322 pingData;

  public PacketPing2()
  {
    this.header = new PacketHeader2();
    this.pingData = new UInt322();
    // 128 does not fit a signed byte, but the header's & 0xFF on read keeps it 128.
    this.header.type = 128;
  }

  public int getSize()
  {
    // Counts pingData as four bytes, which must match what UInt322 writes.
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

  public void setHeader(PacketHeader2 argHeader)
  {
    this.header = argHeader;
  }

  public PacketHeader2 getHeader()
  {
    return this.header;
  }

  public boolean equals(Object argOther)
  {
    boolean ret = false;

    if ((argOther instanceof PacketPing2))
    {
      PacketPing2 p = (PacketPing2)argOther;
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
