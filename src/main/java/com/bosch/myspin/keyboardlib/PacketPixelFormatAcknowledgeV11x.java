/*
 * Acknowledges a pixel format in one byte after a PacketHeaderV11x. read and write visit header
 * then format, and getSize adds one byte to the header size. equals and hashCode both use header
 * and format.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Acknowledges a pixel format in one byte. New instances use header type 22 and format 0.
 */
public class PacketPixelFormatAcknowledgeV11x extends PacketV11x
{
  public PacketHeaderV11x header;
  /**
   * Held as an int but sent as one byte, and read always yields 0–255.
   */
  public int format;

  public PacketPixelFormatAcknowledgeV11x()
  {
    this.header = new PacketHeaderV11x();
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

  public void setHeader(PacketHeaderV11x argHeader)
  {
    // Replaces the header object; type 22 stays only if argHeader carries it.
    this.header = argHeader;
  }

  public PacketHeaderV11x getHeader()
  {
    return this.header;
  }

  public boolean equals(Object argOther)
  {
    boolean ret = false;

    if ((argOther instanceof PacketPixelFormatAcknowledgeV11x))
    {
      PacketPixelFormatAcknowledgeV11x p = (PacketPixelFormatAcknowledgeV11x)argOther;
      ret = (this.header.equals(p.header)) && (this.format == p.format);
    }
    return ret;
  }

  public int hashCode()
  {
    // Uses the same two fields as equals, so equal packets hash alike.
    return this.header.hashCode() ^ Integer.valueOf(this.format).hashCode();
  }

  public String toString()
  {
    return "PacketPixelFormatAcknowledge( " + this.header.toString() + "ENUM[ " + this.format + " ] )";
  }
}
