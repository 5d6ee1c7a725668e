package com.bosch.myspin.keyboardlib;

public class PacketOverrideCompressionAcknowledge2 extends Packet3
{
	public PacketHeader3 header;
	public int compressionState;

	public PacketOverrideCompressionAcknowledge2()
	{
		header = new PacketHeader3();
		compressionState = 0;	

		header.type = 24 & 0x00FF;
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

		compressionState = ((int)is.readByte()) & 0x00FF;
	}

	@Override
	public void write(LittleEndianOutputStream2 os) throws java.io.IOException
	{
		header.write(os);

		os.writeByte((byte)compressionState);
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

		if (object instanceof PacketOverrideCompressionAcknowledge2)
		{
			PacketOverrideCompressionAcknowledge2 packet = (PacketOverrideCompressionAcknowledge2)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && compressionState == packet.compressionState;
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		t__ ^= new Integer(compressionState).hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketOverrideCompressionAcknowledge( ";

		t__ += header.toString();
		t__ += "ENUM[ " + compressionState + " ]";

		t__ += " )";

		return t__;
	}
}
