package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Ping reply with the same layout as PacketPing2. Only the header type differs, 129 when new.
 */
public class PacketPingAcknowledge2 extends Packet2
{
  public PacketHeader2 header;
  public UInt322 pingData;

  public PacketPingAcknowledge2()
  {
    this.header = new PacketHeader2();
    this.pingData = new UInt322();
    this.header.type = 129;
  }

  public int getSize()
  {
    // The header plus four bytes for pingData, the same as PacketPing2.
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

    if ((argOther instanceof PacketPingAcknowledge2))
    {
      PacketPingAcknowledge2 p = (PacketPingAcknowledge2)argOther;
      // Two acknowledges are equal only when the header, addressing included, and pingData all
      // match.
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
    return "PacketPingAcknowledge( " + this.header.toString() + this.pingData.toString() + " )";
  }
}
