package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Phone call status reply. New instances use header type 51 and status 1.
 */
public class PacketPhoneCallStatusResponse2 extends Packet2
{
  public PacketHeader2 header;
  public int status;

  public PacketPhoneCallStatusResponse2()
  {
    this.header = new PacketHeader2();
    this.status = 1;
    this.header.type = 51;
  }

  public int getSize()
  {
    // The header plus the single status byte.
    return this.header.getSize() + 1;
  }

  public void read(LittleEndianInputStream argInputStream)
    throws IOException
  {
    this.header.readFrom(argInputStream);
    this.status = (argInputStream.readByte() & 0xFF);
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
    // Only the low byte of status is sent, so 257 goes out and reads back as 1.
    argOutputStream.writeByte((byte)this.status);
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

    if ((argOther instanceof PacketPhoneCallStatusResponse2))
    {
      PacketPhoneCallStatusResponse2 p = (PacketPhoneCallStatusResponse2)argOther;
      // Equality also needs equal headers, source and destination included.
      ret = (this.header.equals(p.header)) && (this.status == p.status);
    }
    return ret;
  }

  public int hashCode()
  {
    return this.header.hashCode() ^ Integer.valueOf(this.status).hashCode();
  }

  public String toString()
  {
    return "PacketPhoneCallStatusResponse( " + this.header.toString() + "ENUM[ " + this.status + " ] )";
  }
}
