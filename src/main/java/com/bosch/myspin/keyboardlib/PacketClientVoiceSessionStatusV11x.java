/*
 * Carries a voice session status and a channel after a PacketHeaderV11x, reading and writing each
 * as a single unsigned byte in a fixed order. getSize, read and write all agree on header plus two
 * bytes. equals, hashCode and toString cover the same three fields.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Voice session status packet: a header (type 63 when new) followed by status and channel, one
 * byte each.
 */
public class PacketClientVoiceSessionStatusV11x extends PacketV11x
{
  public PacketHeaderV11x header;
  public int status;
  public int channel;

  public PacketClientVoiceSessionStatusV11x()
  {
    this.header = new PacketHeaderV11x();
    this.status = 0;
    this.channel = 0;
    this.header.type = 63;
  }

  public int getSize()
  {
    // With PacketHeaderV11x reporting 9 bytes, this comes to 11.
    return this.header.getSize() + 1 + 1;
  }

  public void read(LittleEndianInputStream argInputStream)
    throws IOException
  {
    this.header.readFrom(argInputStream);
    // The read order must mirror write, with status before channel. Masking yields 0..255 whatever
    // the sign.
    this.status = (argInputStream.readByte() & 0xFF);
    this.channel = (argInputStream.readByte() & 0xFF);
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
    // Only the low 8 bits are sent, so a status of 256 is written as 0 and reads back as 0.
    argOutputStream.writeByte((byte)status);
    argOutputStream.writeByte((byte)channel);
  }

  public void setHeader(PacketHeaderV11x argHeader)
  {
    // Stores the given reference, not a copy. A null header makes the other methods throw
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

    if ((argOther instanceof PacketClientVoiceSessionStatusV11x))
    {
      PacketClientVoiceSessionStatusV11x p = (PacketClientVoiceSessionStatusV11x)argOther;
      // A null or differently typed argOther yields false. Otherwise header, status and channel
      // must all match.
      ret = (this.header.equals(p.header)) && (this.status == p.status);
      ret = (ret == true) && (this.channel == p.channel);
    }
    return ret;
  }

  public int hashCode()
  {
    // Equal status and channel cancel under XOR: status 3 and channel 3 leave only the header
    // hash.
    return this.header.hashCode() ^ Integer.valueOf(this.status).hashCode() ^ Integer.valueOf(this.channel).hashCode();
  }

  public String toString() {
    return "PacketClientVoiceSessionStatus( " + this.header.toString() + "ENUM[ " + this.status + " ]" + "ENUM[ " + this.channel + " ] )";
  }
}
