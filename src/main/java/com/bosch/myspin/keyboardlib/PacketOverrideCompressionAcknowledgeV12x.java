/*
 * Acknowledges a compression setting with one state byte after the nine-byte V12x header, ten
 * bytes in all. The constructor gives the header type 24 and the state 0. read and write then
 * handle header and state in that order.
 */
package com.bosch.myspin.keyboardlib;

public class PacketOverrideCompressionAcknowledgeV12x extends PacketV12x
{
	public PacketHeaderV12x header;
	public int compressionState;

	public PacketOverrideCompressionAcknowledgeV12x()
	{
		header = new PacketHeaderV12x();
		compressionState = 0;	

		// 24 & 0x00FF is just 24; the mask keeps the code within the one byte the header writes.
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
	public void read(LittleEndianInputStreamV12x is) throws java.io.IOException
	{
		header.read(is);

		// The signed byte is widened and then masked, so a wire byte 0xFF reads as 255, not -1.
		compressionState = ((int)is.readByte()) & 0x00FF;
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);

		// Only the low 8 bits go out, so a state of 256 is sent as 0.
		os.writeByte((byte)compressionState);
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

		if (object instanceof PacketOverrideCompressionAcknowledgeV12x)
		{
			PacketOverrideCompressionAcknowledgeV12x packet = (PacketOverrideCompressionAcknowledgeV12x)object;

			// The flag starts true inside the type check so each && step can only clear it. Any
			// other type, or null, leaves it false.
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
