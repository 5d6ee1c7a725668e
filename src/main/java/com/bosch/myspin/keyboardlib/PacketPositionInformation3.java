package com.bosch.myspin.keyboardlib;

public class PacketPositionInformation3 extends Packet3
{
	public PacketHeader3 header;
	public EncodedString3 positionInfo;

	public PacketPositionInformation3()
	{
		header = new PacketHeader3();
		positionInfo = new EncodedString3();	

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
	public void read(LittleEndianInputStream2 is) throws java.io.IOException
	{
		header.read(is);

		positionInfo.read(is);
	}

	@Override
	public void write(LittleEndianOutputStream2 os) throws java.io.IOException
	{
		header.write(os);

		positionInfo.write(os);
	}

	@Override
	public void setHeader(PacketHeader3 aHeader)
	{
		header = aHeader;
	}

	@Override
	public PacketHeader3 getHeader()
	{
		return header;
	}

	@Override
	public boolean equals(Object object)
	{
		boolean t__ = false;

		if (object instanceof PacketPositionInformation3)
		{
			PacketPositionInformation3 packet = (PacketPositionInformation3)object;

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

		t__ ^= header.hashCode();
		t__ ^= positionInfo.hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketPositionInformation( ";

		t__ += header.toString();
		t__ += positionInfo.toString();

		t__ += " )";

		return t__;
	}
}
