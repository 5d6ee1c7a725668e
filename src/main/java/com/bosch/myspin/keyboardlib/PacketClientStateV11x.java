/*
 * Serializes the V11x client state message: the V11x header, a one-byte mode, then a UInt8V11x
 * parameters field. getSize counts one byte each for mode and parameters on top of the header, and
 * read and write take the three steps in the same order. equals and hashCode cover all three
 * members. The constructor sets up every member, so no field is null until setHeader is given
 * null.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Client state packet. New instances carry header type 35, and read or setHeader replaces that.
 */
public class PacketClientStateV11x extends PacketV11x
{
  public PacketHeaderV11x header;
  public int mode;
  public UInt8V11x parameters;

  public PacketClientStateV11x()
  {
    this.header = new PacketHeaderV11x();
    // mode starts at 1, so a packet written without setting it sends 1.
    this.mode = 1;
    // getSize counts this member as a single byte, so its write must emit exactly one.
    this.parameters = new UInt8V11x();
    this.header.type = 35;
  }

  public int getSize()
  {
    // Counts one byte for mode and one for parameters, and must match what write emits.
    return this.header.getSize() + 1 + 1;
  }

  public void read(LittleEndianInputStream argInputStream)
    throws IOException
  {
    this.header.readFrom(argInputStream);
    // The mask keeps mode in 0..255 whatever sign the byte had on the wire.
    this.mode = (argInputStream.readByte() & 0xFF);
    this.parameters.read(argInputStream);
  }

  public void write(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    this.header.writeTo(argOutputStream);
    // Only the low byte is sent, so a mode of 300 goes out as 44 and reads back as 44.
    argOutputStream.writeByte((byte)mode);
    this.parameters.write(argOutputStream);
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

    if ((argOther instanceof PacketClientStateV11x))
    {
      PacketClientStateV11x p = (PacketClientStateV11x)argOther;
      // Mode is compared only when the headers match, and parameters only when both of those
      // match.
      ret = (this.header.equals(p.header)) && (this.mode == p.mode);
      ret = (ret == true) && (this.parameters.equals(p.parameters));
    }
    return ret;
  }

  public int hashCode()
  {
    // XOR over header, mode and parameters, the same members that equals compares.
    return this.header.hashCode() ^ Integer.valueOf(this.mode).hashCode() ^ this.parameters.hashCode();
  }

  public String toString() {
    return "PacketClientState( " + this.header.toString() + "ENUM[ " + this.mode + " ]" + this.parameters.toString() + " )";
  }
}
