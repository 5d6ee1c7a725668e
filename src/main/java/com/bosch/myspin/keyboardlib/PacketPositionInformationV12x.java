/*
 * Serializes a header followed by one encoded string, positionInfo. read and write handle the two
 * parts in the same order, getSize adds their sizes, and equals, hashCode and toString all cover
 * both.
 */
package com.bosch.myspin.keyboardlib;

public class PacketPositionInformationV12x extends PacketV12x
{
	public PacketHeaderV12x header;
	public EncodedStringV12x positionInfo;

	public PacketPositionInformationV12x()
	{
		header = new PacketHeaderV12x();
		positionInfo = new EncodedStringV12x();	

		// Masking with 0x00FF keeps only the low byte, so 37 is stored unchanged.
		header.type = 37 & 0x00FF;
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += header.getSize();

		size += positionInfo.size();

		return size;
	}

	@Override
	public void read(LittleEndianInputStreamV12x is) throws java.io.IOException
	{
		header.read(is);

		positionInfo.read(is);
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);

		positionInfo.write(os);
	}

	@Override
	public void setHeader(PacketHeaderV12x aHeader)
	{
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

		if (object instanceof PacketPositionInformationV12x)
		{
			PacketPositionInformationV12x packet = (PacketPositionInformationV12x)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && positionInfo.equals(packet.positionInfo);
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		// The result is the XOR of the two part hashes. Equal packets get equal hashes because
		// equals compares the same two parts.
		t__ ^= header.hashCode();
		t__ ^= positionInfo.hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		// The label leaves out the V12x suffix of the class name.
		String t__ = new String();

		t__ += "PacketPositionInformation( ";

		t__ += header.toString();
		t__ += positionInfo.toString();

		t__ += " )";

		return t__;
	}
}
