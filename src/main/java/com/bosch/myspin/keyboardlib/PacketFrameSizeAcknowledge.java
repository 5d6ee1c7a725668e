/*
 * Models the frame-size acknowledgement packet: a header whose type is 28, followed by one
 * unsigned byte. read and write handle the header first and then the byte, so getSize is the
 * header size plus one.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class PacketFrameSizeAcknowledge extends PacketV11x
{
  public PacketHeaderV11x header;
  public int frameSize;

  public PacketFrameSizeAcknowledge()
  {
    this.header = new PacketHeaderV11x();
    this.frameSize = 0;
    // setHeader later swaps in the whole header object, so the type set here holds only until
    // then.
    this.header.type = 28;
  }

  public int getSize()
  {
    return this.header.getSize() + 1;
  }

  public void read(LittleEndianInputStream argInputStream)
    throws IOException
  {
    this.header.readFrom(argInputStream);
    // Masking with 0xFF keeps the value unsigned, so a wire byte 0xC8 gives 200 rather than -56.
    this.frameSize = (argInputStream.readByte() & 0xFF);
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
    // The cast keeps only the low eight bits; a frameSize of 300 is written as 44 and reads back
    // as 44.
    argOutputStream.writeByte((byte)frameSize);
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

    if ((argOther instanceof PacketFrameSizeAcknowledge))
    {
      PacketFrameSizeAcknowledge p = (PacketFrameSizeAcknowledge)argOther;
      ret = (this.header.equals(p.header)) && (this.frameSize == p.frameSize);
    }
    return ret;
  }

  public int hashCode()
  {
    return this.header.hashCode() ^ Integer.valueOf(this.frameSize).hashCode();
  }

  public String toString() {
    return "PacketFrameSizeAcknowledge( " + this.header.toString() + "ENUM[ " + this.frameSize + " ] )";
  }
}
