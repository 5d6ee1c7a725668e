/*
 * Serialises the application-information packet: a header with type 70 followed by an
 * AppInformationList. getSize, read and write all handle the header first and the list second.
 * Equality and hashing cover both parts, so two packets that differ only in the header are
 * unequal.
 */
package com.bosch.myspin.keyboardlib;

public class PacketServerAppInfo extends PacketV12x
{
	public PacketHeaderV12x header;
	public AppInformationList appInfo;

	public PacketServerAppInfo()
	{
		header = new PacketHeaderV12x();
		appInfo = new AppInformationList();	

		// Masking with 0x00FF keeps the type within one byte; 70 passes through unchanged.
		header.type = 70 & 0x00FF;
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += header.getSize();

		size += appInfo.size();

		return size;
	}

	@Override
	public void read(LittleEndianInputStreamV12x is) throws java.io.IOException
	{
		header.read(is);

		appInfo.read(is);
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);

		appInfo.write(os);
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

		if (object instanceof PacketServerAppInfo)
		{
			PacketServerAppInfo packet = (PacketServerAppInfo)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && appInfo.equals(packet.appInfo);
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		// XOR of the two part hashes is consistent with equals, which compares exactly these two
		// parts.
		t__ ^= appInfo.hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketServerAppInfo( ";

		t__ += header.toString();
		t__ += appInfo.toString();

		t__ += " )";

		return t__;
	}
}
