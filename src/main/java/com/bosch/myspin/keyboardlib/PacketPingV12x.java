/*
 * Sends a ping in the V12x format: the nine-byte header with type 128, then a four-byte CountField
 * payload, thirteen bytes in all. read and write handle header, then payload. equals and hashCode
 * use the same two parts.
 */
package com.bosch.myspin.keyboardlib;

public class PacketPingV12x extends PacketV12x
{
	public PacketHeaderV12x header;
	public CountField pingPayload;

	public PacketPingV12x()
	{
		header = new PacketHeaderV12x();
		pingPayload = new CountField();	

		// 128 fits one unsigned byte. The header writes it as the byte 0x80, and its read masks
		// that back to 128.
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
	public void read(LittleEndianInputStreamV12x is) throws java.io.IOException
	{
		header.read(is);

		pingPayload.read(is);
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);

		pingPayload.write(os);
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

		if (object instanceof PacketPingV12x)
		{
			PacketPingV12x packet = (PacketPingV12x)object;

			// Starts true so the && chain can only clear it; other types and null stay false.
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
