package com.bosch.myspin.keyboardlib;

public class PacketPhoneCallStatusResponse3 extends Packet3
{
	public PacketHeader3 header;
	public int callStatus;

	public PacketPhoneCallStatusResponse3()
	{
		header = new PacketHeader3();
		callStatus = 1;	

		header.type = 51 & 0x00FF;
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += header.getSize();

		size += 1;

		return size;
	}

	@Override
	public void read(LittleEndianInputStream2 is) throws java.io.IOException
	{
		header.read(is);

		callStatus = ((int)is.readByte()) & 0x00FF;
	}

	@Override
	public void write(LittleEndianOutputStream2 os) throws java.io.IOException
	{
		header.write(os);

		os.writeByte((byte)callStatus);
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

		if (object instanceof PacketPhoneCallStatusResponse3)
		{
			PacketPhoneCallStatusResponse3 packet = (PacketPhoneCallStatusResponse3)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && callStatus == packet.callStatus;
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		t__ ^= new Integer(callStatus).hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketPhoneCallStatusResponse( ";

		t__ += header.toString();
		t__ += "ENUM[ " + callStatus + " ]";

		t__ += " )";

		return t__;
	}
}
