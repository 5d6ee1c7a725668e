/*
 * Models a request packet with type 64 that consists only of its header, so size, serialization,
 * equality and hashing all delegate to the header.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketRequestAudioType extends PacketV11x
{
  public PacketHeaderV11x header;

  public PacketRequestAudioType()
  {
    this.header = new PacketHeaderV11x();
    this.header.type = 64;
  }

  public int getSize()
  {
    return this.header.getSize();
  }

  public void read(LittleEndianInputStream argInputStream)
    throws IOException
  {
    // Nothing follows the header, so this reads exactly the header's size from the stream.
    this.header.readFrom(argInputStream);
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
  }

  public void setHeader(PacketHeaderV11x argHeader)
  {
    // The replacement header brings its own type; nothing here resets it to 64.
    this.header = argHeader;
  }

  public PacketHeaderV11x getHeader()
  {
    return this.header;
  }

  public boolean equals(Object argOther)
  {
    boolean ret = false;

    if ((argOther instanceof PacketRequestAudioType))
    {
      PacketRequestAudioType p = (PacketRequestAudioType)argOther;
      // With no payload, two requests are equal exactly when their headers are equal.
      ret = this.header.equals(p.header);
    }
    return ret;
  }

  public int hashCode()
  {
    return this.header.hashCode();
  }

  public String toString()
  {
    return "PacketRequestAudioType( " + this.header.toString() + " )";
  }
}
