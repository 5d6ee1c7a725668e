/*
 * Serializes a header set to type 12 plus one unsigned byte, initAckStatus, which starts at 0.
 * getSize, read and write all count, read and emit exactly that one byte after the header.
 */
package com.bosch.myspin.keyboardlib;

public class PacketServerInitAcknowledgeV12x extends PacketV12x
{
	public PacketHeaderV12x header;
	public int initAckStatus;

	public PacketServerInitAcknowledgeV12x()
	{
		header = new PacketHeaderV12x();
		initAckStatus = 0;	

		header.type = 12 & 0x00FF;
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
	public void read(LittleEndianInputStreamV12x is) throws java.io.IOException
	{
		header.read(is);

		initAckStatus = ((int)is.readByte()) & 0x00FF;
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);

		// The cast keeps only the low 8 bits, so 300 goes out as 44.
		os.writeByte((byte)initAckStatus);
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

		if (object instanceof PacketServerInitAcknowledgeV12x)
		{
			PacketServerInitAcknowledgeV12x packet = (PacketServerInitAcknowledgeV12x)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && initAckStatus == packet.initAckStatus;
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		// Integer.hashCode returns the int itself, so this XORs initAckStatus in directly.
		t__ ^= new Integer(initAckStatus).hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketServerInitAcknowledge( ";

		t__ += header.toString();
		// The status is printed as a bare number inside ENUM[ ].
		t__ += "ENUM[ " + initAckStatus + " ]";

		t__ += " )";

		return t__;
	}
}
