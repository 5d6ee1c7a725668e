package com.bosch.myspin.keyboardlib;

public class PacketPingAcknowledge3 extends Packet3
{
	public PacketHeader3 header;
	public CountField pingAckPayload;

	public PacketPingAcknowledge3()
	{
		header = new PacketHeader3();
		pingAckPayload = new CountField();	

		header.type = 129 & 0x00FF;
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

		pingAckPayload.read(is);
	}

	@Override
	public void write(LittleEndianOutputStream2 os) throws java.io.IOException
	{
		header.write(os);

		pingAckPayload.write(os);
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

		if (object instanceof PacketPingAcknowledge3)
		{
			PacketPingAcknowledge3 packet = (PacketPingAcknowledge3)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && pingAckPayload.equals(packet.pingAckPayload);
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		t__ ^= pingAckPayload.hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketPingAcknowledge( ";

		t__ += header.toString();
		t__ += pingAckPayload.toString();

		t__ += " )";

		return t__;
	}
}
