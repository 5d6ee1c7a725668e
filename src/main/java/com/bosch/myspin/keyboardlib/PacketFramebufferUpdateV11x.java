/*
 * Carries a framebuffer update as a FrameRectangleList behind a PacketHeaderV11x, with no
 * fixed-size fields of its own. read and write both run header then region. equals, hashCode and
 * toString combine the same two members.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Framebuffer update: a header (type 26 when new) followed by a variable-length rectangle list.
 */
public class PacketFramebufferUpdateV11x extends PacketV11x
{
  public PacketHeaderV11x header;
  public FrameRectangleList region;

  public PacketFramebufferUpdateV11x()
  {
    this.header = new PacketHeaderV11x();
    this.region = new FrameRectangleList();
    this.header.type = 26;
  }

  public int getSize()
  {
    // The size varies with the region, so compute it after the region is filled, not before.
    return this.header.getSize() + this.region.getSize();
  }

  public void read(LittleEndianInputStream argInputStream) throws IOException
  {
    this.header.readFrom(argInputStream);
    // The region is read directly after the 9-byte header, and nothing follows it in this packet.
    this.region.read(argInputStream);
  }

  public void write(LittleEndianOutputStream argOutputStream) throws IOException
  {
    // Header first, then region, matching read. Changing one order without the other misaligns the
    // stream.
    this.header.writeTo(argOutputStream);
    this.region.write(argOutputStream);
  }

  public void setHeader(PacketHeaderV11x argHeader)
  {
    // Stores the reference without copying. A null header makes the other methods throw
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

    if ((argOther instanceof PacketFramebufferUpdateV11x))
    {
      PacketFramebufferUpdateV11x p = (PacketFramebufferUpdateV11x)argOther;
      // Header and region must both be equal. A null or other-class argOther gives false.
      ret = (this.header.equals(p.header)) && (this.region.equals(p.region));
    }
    return ret;
  }

  public int hashCode()
  {
    return this.header.hashCode() ^ this.region.hashCode();
  }

  public String toString()
  {
    return "PacketFramebufferUpdate( " + this.header.toString() + this.region.toString() + " )";
  }
}
