package com.bosch.myspin.keyboardlib;

public class PacketPixelFormatAcknowledge3 extends Packet3
{
	public PacketHeader3 header;
	public int pixelFormat;

	public PacketPixelFormatAcknowledge3()
	{
		header = new PacketHeader3();
		pixelFormat = 0;	

		header.type = 22 & 0x00FF;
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

		pixelFormat = ((int)is.readByte()) & 0x00FF;
	}

	@Override
	public void write(LittleEndianOutputStream2 os) throws java.io.IOException
	{
		header.write(os);

		os.writeByte((byte)pixelFormat);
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

		if (object instanceof PacketPixelFormatAcknowledge3)
		{
			PacketPixelFormatAcknowledge3 packet = (PacketPixelFormatAcknowledge3)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && pixelFormat == packet.pixelFormat;
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		t__ ^= new Integer(pixelFormat).hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketPixelFormatAcknowledge( ";

		t__ += header.toString();
		t__ += "ENUM[ " + pixelFormat + " ]";

		t__ += " )";

		return t__;
	}
}
