/*
 * Models the navigate-to packet with type 52: header, title, location, options and a one-byte
 * mode, always serialized in that order. getSize, read, write, equals, hashCode and toString all
 * walk the same five parts, so a new field has to be added to each of them.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketNavigateTo extends PacketV11x
{
  public PacketHeaderV11x header;
  public EncodedStringV11x title;
  public WGSPosition location;
  public Placemark options;
  public int mode;

  public PacketNavigateTo()
  {
    this.header = new PacketHeaderV11x();
    this.title = new EncodedStringV11x();
    this.location = new WGSPosition();
    this.options = new Placemark();
    // A new packet starts with mode 1, not 0, so a default-built packet carries mode 1 on the
    // wire.
    this.mode = 1;
    this.header.type = 52;
  }

  public int getSize()
  {
    // The size is the sum of the nested parts' sizes plus one byte for mode, matching what write
    // emits.
    return this.header.getSize() + this.title.size() + this.location.size() + this.options.size() + 1;
  }

  public void read(LittleEndianInputStream argInputStream)
    throws IOException
  {
    this.header.readFrom(argInputStream);
    this.title.read(argInputStream);
    this.location.read(argInputStream);
    this.options.read(argInputStream);
    // The unsigned mask maps any wire byte into 0 to 255.
    this.mode = (argInputStream.readByte() & 0xFF);
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
    this.title.write(argOutputStream);
    this.location.write(argOutputStream);
    this.options.write(argOutputStream);
    // Only the low byte of mode is sent, so values above 255 do not survive a round trip.
    argOutputStream.writeByte((byte)this.mode);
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

    if ((argOther instanceof PacketNavigateTo))
    {
      PacketNavigateTo p = (PacketNavigateTo)argOther;
      // Equality needs all five parts to match; once one comparison fails, the remaining ones are
      // skipped.
      ret = (this.header.equals(p.header)) && (this.title.equals(p.title));
      ret = (ret == true) && (this.location.equals(p.location));
      ret = (ret == true) && (this.options.equals(p.options));
      ret = (ret == true) && (this.mode == p.mode);
    }
    return ret;
  }

  public int hashCode()
  {
    return this.header.hashCode() ^ this.title.hashCode() ^ this.location.hashCode() ^ this.options.hashCode() ^ Integer.valueOf(this.mode).hashCode();
  }

  public String toString()
  {
    return "PacketNavigateTo( " + this.header.toString() + this.title.toString() + this.location.toString() + this.options.toString() + "ENUM[ " + this.mode + " ] )";
  }
}
