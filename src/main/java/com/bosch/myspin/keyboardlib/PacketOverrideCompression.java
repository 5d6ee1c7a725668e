/*
 * Models the override-compression packet with type 23: a header followed by the compression value
 * as a four-byte little-endian int. That width is why getSize adds 4, and read and write must keep
 * the header before the int.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketOverrideCompression extends PacketV11x
{
  public PacketHeaderV11x header;
  public int compression;

  public PacketOverrideCompression()
  {
    this.header = new PacketHeaderV11x();
    this.compression = 0;
    this.header.type = 23;
  }

  public int getSize()
  {
    return this.header.getSize() + 4;
  }

  public void read(LittleEndianInputStream argInputStream)
    throws IOException
  {
    this.header.readFrom(argInputStream);
    // The full 32-bit value is read, so negative and large values survive a round trip unchanged.
    this.compression = argInputStream.readLittleEndianInt();
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
    argOutputStream.writeLittleEndianInt(this.compression);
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

    if ((argOther instanceof PacketOverrideCompression))
    {
      PacketOverrideCompression p = (PacketOverrideCompression)argOther;
      ret = (this.header.equals(p.header)) && (this.compression == p.compression);
    }
    return ret;
  }

  public int hashCode()
  {
    // XOR of the header hash and the value hash; equal packets share both, so their hashes agree.
    return this.header.hashCode() ^ Integer.valueOf(this.compression).hashCode();
  }

  public String toString()
  {
    return "PacketOverrideCompression( " + this.header.toString() + "ENUM[ " + this.compression + " ] )";
  }
}
