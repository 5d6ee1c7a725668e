package com.bosch.myspin.keyboardlib;

public class PacketOverrideCompression2 extends Packet3
{
	public PacketHeader3 header;
	public int compression;

	public PacketOverrideCompression2()
	{
		header = new PacketHeader3();
		compression = 0;	

		header.type = 23 & 0x00FF;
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

		compression = is.readLittleEndianInt();
	}

	@Override
	public void write(LittleEndianOutputStream2 os) throws java.io.IOException
	{
		header.write(os);

		os.writeLittleEndianInt(compression);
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

		if (object instanceof PacketOverrideCompression2)
		{
			PacketOverrideCompression2 packet = (PacketOverrideCompression2)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && compression == packet.compression;
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		t__ ^= new Integer(compression).hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketOverrideCompression( ";

		t__ += header.toString();
		t__ += "ENUM[ " + compression + " ]";

		t__ += " )";

		return t__;
	}
}
