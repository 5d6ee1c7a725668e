/*
 * Carries a codec type and support flags behind a PacketHeaderV11x, each stored as one unsigned
 * byte. read mirrors write field for field, and getSize counts the header's reported size plus
 * those two bytes.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Voice support packet: a header (type 61 when new), then codecType and supportFlags, one byte
 * each, in that order.
 */
public class PacketClientVoiceSupportInfoV11x extends PacketV11x
{
  public PacketHeaderV11x header;
  public int codecType;
  public int supportFlags;

  public PacketClientVoiceSupportInfoV11x()
  {
    this.header = new PacketHeaderV11x();
    this.codecType = 0;
    this.supportFlags = 0;
    this.header.type = 61;
  }

  public int getSize()
  {
    // 9 for the header plus two one-byte fields gives 11.
    return this.header.getSize() + 1 + 1;
  }

  public void read(LittleEndianInputStream argInputStream)
    throws IOException
  {
    // The header is filled in place. If it came from setHeader and is also held elsewhere, that
    // other holder sees the new values too.
    this.header.readFrom(argInputStream);
    // The & 0xFF turns a signed byte back into 0..255, so flag 0x80 reads as 128, not -128.
    this.codecType = (argInputStream.readByte() & 0xFF);
    this.supportFlags = (argInputStream.readByte() & 0xFF);
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
    argOutputStream.writeByte((byte)codecType);
    // Values above 255 lose their high bits, so 0x1FF goes out as 0xFF.
    argOutputStream.writeByte((byte)supportFlags);
  }

  public void setHeader(PacketHeaderV11x argHeader)
  {
    // Keeps the given reference, not a copy. A null header makes the other methods throw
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

    if ((argOther instanceof PacketClientVoiceSupportInfoV11x))
    {
      PacketClientVoiceSupportInfoV11x p = (PacketClientVoiceSupportInfoV11x)argOther;
      // A null or other-type argOther returns false. Otherwise header, codecType and supportFlags
      // must all match.
      ret = (this.header.equals(p.header)) && (this.codecType == p.codecType);
      ret = (ret == true) && (this.supportFlags == p.supportFlags);
    }
    return ret;
  }

  public int hashCode()
  {
    return this.header.hashCode() ^ Integer.valueOf(this.codecType).hashCode() ^ Integer.valueOf(this.supportFlags).hashCode();
  }

  public String toString() {
    return "PacketClientVoiceSupportInfo( " + this.header.toString() + "ENUM[ " + this.codecType + " ]" + "ENUM[ " + this.supportFlags + " ] )";
  }
}
