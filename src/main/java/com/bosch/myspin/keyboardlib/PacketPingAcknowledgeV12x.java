/*
 * Answers a ping in the V12x format with a four-byte CountField payload after the nine-byte
 * header, thirteen bytes in all. The constructor sets type 129, and read and write then handle
 * header and payload in that order. equals and hashCode use the same two parts.
 */
package com.bosch.myspin.keyboardlib;

public class PacketPingAcknowledgeV12x extends PacketV12x
{
	public PacketHeaderV12x header;
	public CountField pingAckPayload;

	public PacketPingAcknowledgeV12x()
	{
		header = new PacketHeaderV12x();
		pingAckPayload = new CountField();	

		// 129 & 0x00FF is 129; the mask keeps the code within the single type byte.
		header.type = 129 & 0x00FF;
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += header.getSize();

		// Four bytes for pingAckPayload, the same width getSize assumes for each CountField
		// address in the header.
		size += 4;

		return size;
	}

	@Override
	public void read(LittleEndianInputStreamV12x is) throws java.io.IOException
	{
		header.read(is);

		pingAckPayload.read(is);
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);

		pingAckPayload.write(os);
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

		if (object instanceof PacketPingAcknowledgeV12x)
		{
			PacketPingAcknowledgeV12x packet = (PacketPingAcknowledgeV12x)object;

			// Starts true so the && chain can only clear it; a non-matching type skips the chain
			// and stays false.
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
