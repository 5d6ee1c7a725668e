/*
 * Requests a compression setting as a four-byte int after the nine-byte V12x header. The
 * constructor sets header type 23 and compression 0, and read and write handle the header, then
 * the value. equals, hashCode and toString use the same two parts.
 */
package com.bosch.myspin.keyboardlib;

public class PacketOverrideCompressionV12x extends PacketV12x
{
	public PacketHeaderV12x header;
	public int compression;

	public PacketOverrideCompressionV12x()
	{
		header = new PacketHeaderV12x();
		compression = 0;	

		header.type = 23 & 0x00FF;
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += header.getSize();

		// Four bytes for the int, so a fresh packet is 9 + 4 = 13 bytes.
		size += 4;

		return size;
	}

	@Override
	public void read(LittleEndianInputStreamV12x is) throws java.io.IOException
	{
		header.read(is);

		// Stored as read with no masking, unlike the one-byte fields of the other V12x packets
		// here.
		compression = is.readLittleEndianInt();
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);

		os.writeLittleEndianInt(compression);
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

		if (object instanceof PacketOverrideCompressionV12x)
		{
			PacketOverrideCompressionV12x packet = (PacketOverrideCompressionV12x)object;

			// Starts true so the && chain below can only clear it; a non-matching type skips the
			// chain and stays false.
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
		// Uses the same two fields as equals, so equal packets hash alike.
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
