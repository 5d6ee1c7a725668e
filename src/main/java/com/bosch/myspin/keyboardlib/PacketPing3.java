package com.bosch.myspin.keyboardlib;

public class PacketPing3 extends Packet3
{
	public PacketHeader3 header;
	public CountField pingPayload;

	public PacketPing3()
	{
		header = new PacketHeader3();
		pingPayload = new CountField();	

		header.type = 128 & 0x00FF;
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += header.getSize();

		size += 4;

		return size;
	}

	@Override
	public void read(LittleEndianInputStream2 is) throws java.io.IOException
	{
		header.read(is);

		pingPayload.read(is);
	}

	@Override
	public void write(LittleEndianOutputStream2 os) throws java.io.IOException
	{
		header.write(os);

		pingPayload.write(os);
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

		if (object instanceof PacketPing3)
		{
			PacketPing3 packet = (PacketPing3)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && pingPayload.equals(packet.pingPayload);
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		t__ ^= pingPayload.hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketPing( ";

		t__ += header.toString();
		t__ += pingPayload.toString();

		t__ += " )";

		return t__;
	}
}
