/*
 * Requests a framebuffer update for one Rectangle, with an incremental flag, behind a
 * PacketHeaderV11x. Bytes go header, rectangle, then flag in both read and write. getSize adds the
 * header's 9 bytes, the rectangle's own size() and one flag byte. equals, hashCode and toString
 * combine the same three members.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Request for a framebuffer update of one rectangle. New instances use header type 25 and
 * incremental 0.
 */
public class PacketFramebufferUpdateRequestV11x extends PacketV11x
{
  public PacketHeaderV11x header;
  public Rectangle rectangle;
  public int incremental;

  public PacketFramebufferUpdateRequestV11x()
  {
    this.header = new PacketHeaderV11x();
    this.rectangle = new Rectangle();
    this.incremental = 0;
    this.header.type = 25;
  }

  public int getSize()
  {
    // The header, the rectangle, then one byte for incremental; this sum must match write.
    return this.header.getSize() + this.rectangle.size() + 1;
  }

  public void read(LittleEndianInputStream argInputStream)
    throws IOException
  {
    this.header.readFrom(argInputStream);
    this.rectangle.read(argInputStream);
    // incremental comes last, after the rectangle, so reading it depends on Rectangle consuming
    // exactly its own bytes.
    this.incremental = (argInputStream.readByte() & 0xFF);
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
    this.rectangle.write(argOutputStream);
    // Only the low 8 bits go out, so an incremental of 256 arrives as 0.
    argOutputStream.writeByte((byte)this.incremental);
  }

  public void setHeader(PacketHeaderV11x argHeader)
  {
    // Keeps the reference as given, without copying. A null header makes the other methods throw
    // NullPointerException.
    this.header = argHeader;
  }

  public PacketHeaderV11x getHeader()
  {
    return this.header;
  }

  public boolean equals(Object argOther)
  {
    boolean ret = false;

    if ((argOther instanceof PacketFramebufferUpdateRequestV11x))
    {
      PacketFramebufferUpdateRequestV11x p = (PacketFramebufferUpdateRequestV11x)argOther;
      // Rectangle comparison is left to Rectangle.equals. A null or other-type argOther returns
      // false.
      ret = (this.header.equals(p.header)) && (this.rectangle.equals(p.rectangle));
      ret = (ret == true) && (this.incremental == p.incremental);
    }
    return ret;
  }

  public int hashCode()
  {
    // Integer's hash is the value itself, so an incremental of 0 leaves the header hash XOR the
    // rectangle hash.
    return this.header.hashCode() ^ this.rectangle.hashCode() ^ Integer.valueOf(this.incremental).hashCode();
  }

  public String toString()
  {
    return "PacketFramebufferUpdateRequest( " + this.header.toString() + this.rectangle.toString() + "ENUM[ " + this.incremental + " ] )";
  }
}
