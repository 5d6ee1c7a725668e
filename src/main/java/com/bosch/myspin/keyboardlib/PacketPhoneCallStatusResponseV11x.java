/*
 * Answers a call request with a one-byte status after a PacketHeaderV11x. The constructor sets
 * type 51 and status 1. read masks the status byte to 0–255, and getSize counts the header plus
 * that one byte.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Phone call status reply. New instances use header type 51 and status 1.
 */
public class PacketPhoneCallStatusResponseV11x extends PacketV11x
{
  /**
   * Public and replaceable through setHeader. A replacement keeps type 51 only if it already
   * carries it.
   */
  public PacketHeaderV11x header;
  public int status;

  public PacketPhoneCallStatusResponseV11x()
  {
    this.header = new PacketHeaderV11x();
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
    // Masking turns the signed byte into 0–255, so 0xFF reads as 255 instead of -1.
    this.status = (argInputStream.readByte() & 0xFF);
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
    // Only the low byte of status is sent, so 257 goes out and reads back as 1.
    argOutputStream.writeByte((byte)this.status);
  }

  public void setHeader(PacketHeaderV11x argHeader)
  {
    this.header = argHeader;
  }

  public PacketHeaderV11x getHeader()
  {
    return this.header;
  }

  public boolean equals(Object argOther)
  {
    boolean ret = false;

    if ((argOther instanceof PacketPhoneCallStatusResponseV11x))
    {
      PacketPhoneCallStatusResponseV11x p = (PacketPhoneCallStatusResponseV11x)argOther;
      // Equality also needs equal headers, source and destination included.
      ret = (this.header.equals(p.header)) && (this.status == p.status);
    }
    return ret;
  }

  public int hashCode()
  {
    // Uses the same two fields as equals, so equal responses hash alike.
    return this.header.hashCode() ^ Integer.valueOf(this.status).hashCode();
  }

  public String toString()
  {
    return "PacketPhoneCallStatusResponse( " + this.header.toString() + "ENUM[ " + this.status + " ] )";
  }
}
