/*
 * Serializes a server init record: the header, initName, an unsigned initFlags byte, the
 * initVersion list, a 4-byte little-endian initSession, then initOptionsA and initOptionsB. read
 * and write walk exactly this order and getSize sums the same parts, so adding or moving a field
 * means changing all three together. equals, hashCode and toString cover every field.
 */
package com.bosch.myspin.keyboardlib;

public class PacketServerInitV12x extends PacketV12x
{
	public PacketHeaderV12x header;
	public EncodedStringV12x initName;
	public int initFlags;
	public SoftkeyListV12x initVersion;
	public int initSession;
	public EncodedStringV12x initOptionsA;
	public EncodedStringV12x initOptionsB;

	public PacketServerInitV12x()
	{
		header = new PacketHeaderV12x();
		initName = new EncodedStringV12x();
		initFlags = 0;	
		initVersion = new SoftkeyListV12x();
		initSession = 0;	
		initOptionsA = new EncodedStringV12x();
		initOptionsB = new EncodedStringV12x();

		// Type 14 is masked to its low byte, which leaves it unchanged.
		header.type = 14 & 0x00FF;
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += header.getSize();

		size += initName.size();
		// 1 is added here for the initFlags byte and 4 below for the initSession int. The strings
		// and the list report their own sizes.
		size += 1;
		size += initVersion.size();
		size += 4;
		size += initOptionsA.size();
		size += initOptionsB.size();

		return size;
	}

	@Override
	public void read(LittleEndianInputStreamV12x is) throws java.io.IOException
	{
		header.read(is);

		initName.read(is);
		// Masking yields 0..255, so a flags byte of 0x80 reads as 128 rather than -128.
		initFlags = ((int)is.readByte()) & 0x00FF;
		initVersion.read(is);
		// The int is read in little-endian order, so bytes 01 00 00 00 give 1. write uses the
		// matching little-endian call.
		initSession = is.readLittleEndianInt();
		initOptionsA.read(is);
		initOptionsB.read(is);
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);

		initName.write(os);
		os.writeByte((byte)initFlags);
		initVersion.write(os);
		os.writeLittleEndianInt(initSession);
		initOptionsA.write(os);
		initOptionsB.write(os);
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

		if (object instanceof PacketServerInitV12x)
		{
			PacketServerInitV12x packet = (PacketServerInitV12x)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && initName.equals(packet.initName);
			t__ = t__ && initFlags == packet.initFlags;
			t__ = t__ && initVersion.equals(packet.initVersion);
			t__ = t__ && initSession == packet.initSession;
			t__ = t__ && initOptionsA.equals(packet.initOptionsA);
			t__ = t__ && initOptionsB.equals(packet.initOptionsB);
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		t__ ^= initName.hashCode();
		t__ ^= new Integer(initFlags).hashCode();
		t__ ^= initVersion.hashCode();
		t__ ^= new Integer(initSession).hashCode();
		t__ ^= initOptionsA.hashCode();
		t__ ^= initOptionsB.hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketServerInit( ";

		t__ += header.toString();
		t__ += initName.toString();
		t__ += "ENUM[ " + initFlags + " ]";
		t__ += initVersion.toString();
		// initSession is printed inside ENUM[ ] like the single-byte fields.
		t__ += "ENUM[ " + initSession + " ]";
		t__ += initOptionsA.toString();
		t__ += initOptionsB.toString();

		t__ += " )";

		return t__;
	}
}
