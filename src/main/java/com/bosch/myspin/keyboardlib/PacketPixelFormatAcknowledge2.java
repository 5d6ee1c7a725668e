package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Acknowledges a pixel format in one byte. New instances use header type 22 and format 0.
 */
public class PacketPixelFormatAcknowledge2 extends Packet2
{
  public PacketHeader2 header;
  public int format;

  public PacketPixelFormatAcknowledge2()
  {
    this.header = new PacketHeader2();
    this.format = 0;
    this.header.type = 22;
  }

  public int getSize()
  {
    // The header plus one format byte.
    return this.header.getSize() + 1;
  }

  public void read(LittleEndianInputStream argInputStream)
    throws IOException
  {
    this.header.readFrom(argInputStream);
    // Masking gives 0..255. A format above 255 is cut to its low byte on write, so 511 becomes
    // 255.
    this.format = (argInputStream.readByte() & 0xFF);
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
    argOutputStream.writeByte((byte)format);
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

    if ((argOther instanceof PacketPixelFormatAcknowledge2))
    {
      PacketPixelFormatAcknowledge2 p = (PacketPixelFormatAcknowledge2)argOther;
      ret = (this.header.equals(p.header)) && (this.format == p.format);
    }
    return ret;
  }

  public int hashCode()
  {
    return this.header.hashCode() ^ Integer.valueOf(this.format).hashCode();
  }

  public String toString()
  {
    return "PacketPixelFormatAcknowledge( " + this.header.toString() + "ENUM[ " + this.format + " ] )";
  }
}
