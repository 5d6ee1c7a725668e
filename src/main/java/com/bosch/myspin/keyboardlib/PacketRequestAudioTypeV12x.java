/*
 * Carries nothing but a header whose type is set to 64, so its size, wire form, equality, hash and
 * text all come from that header alone.
 */
package com.bosch.myspin.keyboardlib;

public class PacketRequestAudioTypeV12x extends PacketV12x
{
	public PacketHeaderV12x header;

	public PacketRequestAudioTypeV12x()
	{
		// The header is built here, so getSize, read and write always have an object to work on
		// until setHeader stores a different one.
		header = new PacketHeaderV12x();	

		header.type = 64 & 0x00FF;
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += header.getSize();

		return size;
	}

	@Override
	public void read(LittleEndianInputStreamV12x is) throws java.io.IOException
	{
		header.read(is);
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);
	}

	@Override
	public void setHeader(PacketHeaderV12x aHeader)
	{
		// Replaces the header, including its type of 64, with the caller's object.
		header = aHeader;
	}

	@Override
	public PacketHeaderV12x getHeader()
	{
		return header;
	}

	@Override
	public boolean equals(Object object)
	{
		boolean t__ = false;

		if (object instanceof PacketRequestAudioTypeV12x)
		{
			PacketRequestAudioTypeV12x packet = (PacketRequestAudioTypeV12x)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		// XOR with 0 leaves header.hashCode() as the result.
		t__ ^= header.hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketRequestAudioType( ";

		t__ += header.toString();

		t__ += " )";

		return t__;
	}
}
