/*
 * Carries position information as one EncodedStringV11x after a PacketHeaderV11x, with type 37 set
 * on new instances. read and write handle the header, then the string. The packet's length
 * therefore follows the string's encoded size rather than a fixed value.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Position information sent as one encoded string after the header. New instances use header type
 * 37.
 */
public class PacketPositionInformationV11x extends PacketV11x
{
  public PacketHeaderV11x header;
  public EncodedStringV11x positionInfo;

  public PacketPositionInformationV11x()
  {
    this.header = new PacketHeaderV11x();
    this.positionInfo = new EncodedStringV11x();
    this.header.type = 37;
  }

  public int getSize()
  {
    // The size varies with the string, so call this after positionInfo is set.
    return this.header.getSize() + this.positionInfo.size();
  }

  public void read(LittleEndianInputStream argInputStream)
    throws IOException
  {
    this.header.readFrom(argInputStream);
    // The string is the last part, so its own encoding alone decides where the packet ends.
    this.positionInfo.read(argInputStream);
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
    this.positionInfo.write(argOutputStream);
  }

  public void setHeader(PacketHeaderV11x argHeader)
  {
    // Replaces the header object; type 37 stays only if argHeader carries it.
    this.header = argHeader;
  }

  public PacketHeaderV11x getHeader()
  {
    return this.header;
  }

  public boolean equals(Object argOther)
  {
    boolean ret = false;

    if ((argOther instanceof PacketPositionInformationV11x))
    {
      PacketPositionInformationV11x p = (PacketPositionInformationV11x)argOther;
      // Both header and string must match, so the same position from another address compares
      // unequal.
      ret = (this.header.equals(p.header)) && (this.positionInfo.equals(p.positionInfo));
    }
    return ret;
  }

  public int hashCode()
  {
    // hashCode and equals both depend on the header and the string, so mutating either breaks use
    // as a map key.
    return this.header.hashCode() ^ this.positionInfo.hashCode();
  }

  public String toString()
  {
    return "PacketPositionInformation( " + this.header.toString() + this.positionInfo.toString() + " )";
  }
}
