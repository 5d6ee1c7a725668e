/*
 * Models the acknowledgement of an override-compression request, with type 24. Unlike the request,
 * it carries compression as a single unsigned byte after the header, so getSize adds 1.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketOverrideCompressionAcknowledge extends PacketV11x
{
  public PacketHeaderV11x header;
  public int compression;

  public PacketOverrideCompressionAcknowledge()
  {
    this.header = new PacketHeaderV11x();
    this.compression = 0;
    this.header.type = 24;
  }

  public int getSize()
  {
    return this.header.getSize() + 1;
  }

  public void read(LittleEndianInputStream argInputStream)
    throws IOException
  {
    this.header.readFrom(argInputStream);
    // Masking keeps the value in 0 to 255; a wire byte 0xFF gives 255.
    this.compression = (argInputStream.readByte() & 0xFF);
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
    // The cast drops everything above eight bits, so a compression of 256 is written as 0. A value
    // taken from the four-byte request form can therefore change when echoed here.
    argOutputStream.writeByte((byte)this.compression);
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

    if ((argOther instanceof PacketOverrideCompressionAcknowledge))
    {
      PacketOverrideCompressionAcknowledge p = (PacketOverrideCompressionAcknowledge)argOther;
      // Two acknowledgements are equal only when both the header and the compression value match.
      ret = (this.header.equals(p.header)) && (this.compression == p.compression);
    }
    return ret;
  }

  public int hashCode()
  {
    return this.header.hashCode() ^ Integer.valueOf(this.compression).hashCode();
  }

  public String toString()
  {
    return "PacketOverrideCompressionAcknowledge( " + this.header.toString() + "ENUM[ " + this.compression + " ] )";
  }
}
