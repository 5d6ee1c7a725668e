package com.bosch.myspin.keyboardlib;

public class PacketRequestAudioType2 extends Packet3
{
	public PacketHeader3 header;

	public PacketRequestAudioType2()
	{
		header = new PacketHeader3();	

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
	public void read(LittleEndianInputStream2 is) throws java.io.IOException
	{
		header.read(is);
	}

	@Override
	public void write(LittleEndianOutputStream2 os) throws java.io.IOException
	{
		header.write(os);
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

		if (object instanceof PacketRequestAudioType2)
		{
			PacketRequestAudioType2 packet = (PacketRequestAudioType2)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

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
