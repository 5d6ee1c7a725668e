/*
 * Holds the type byte and the two UInt32V11x values, source and destination, that begin every V11x
 * packet, and reads and writes them in that order. Packets call readFrom and writeTo before their
 * own payload, so this field order fixes where every payload starts.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Header shared by all packets: a type byte, then source, then destination.
 */
public class PacketHeaderV11x
{
  public int type;
  public UInt32V11x source;
  public UInt32V11x destination;

  public PacketHeaderV11x()
  {
    // New headers start with type 1. The V11x packet constructors replace it with their own value,
    // such as 26.
    this.type = 1;
    this.source = new UInt32V11x();
    this.destination = new UInt32V11x();
  }

  public int getSize()
  {
    // Fixed at 9, so it must track any field added to readFrom or writeTo.
    return 9;
  }

  public void readFrom(LittleEndianInputStream argInputStream)
    throws IOException
  {
    // Types above 127 survive the round trip: (byte)128 is -128, and & 0xFF restores 128.
    this.type = (argInputStream.readByte() & 0xFF);
    this.source.read(argInputStream);
    this.destination.read(argInputStream);
  }

  public void writeTo(LittleEndianOutputStream argOutputStream)
    throws IOException
  {
    argOutputStream.writeByte((byte)type);
    this.source.write(argOutputStream);
    this.destination.write(argOutputStream);
  }

  public boolean equals(Object argOther)
  {
    boolean ret = false;

    if ((argOther instanceof PacketHeaderV11x))
    {
      PacketHeaderV11x p = (PacketHeaderV11x)argOther;
      // type, source and destination must all match. A null or non-header argOther gives false.
      ret = type == p.type;
      ret = (ret == true) && (this.source.equals(p.source));
      ret = (ret == true) && (this.destination.equals(p.destination));
    }
    return ret;
  }

  public int hashCode()
  {
    // Integer's hash is the type itself, so type 0 leaves just source hash XOR destination hash.
    return Integer.valueOf(this.type).hashCode() ^ this.source.hashCode() ^ this.destination.hashCode();
  }

  public String toString()
  {
    return "PacketHeader ( ENUM[ " + this.type + " ]" + this.source.toString() + this.destination.toString() + " )";
  }
}
