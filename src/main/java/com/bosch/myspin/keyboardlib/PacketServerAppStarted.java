/*
 * Serialises the application-started packet: a header with type 74, the application name, and a
 * one-byte started state. read and write handle the fields in that order, and getSize counts them
 * the same way: header size + name size + 1.
 */
package com.bosch.myspin.keyboardlib;

public class PacketServerAppStarted extends PacketV12x
{
	public PacketHeaderV12x header;
	public EncodedStringV12x appName;
	public int startedState;

	public PacketServerAppStarted()
	{
		header = new PacketHeaderV12x();
		appName = new EncodedStringV12x();
		startedState = 0;	

		// Masking with 0x00FF keeps the type within one byte; 74 passes through unchanged.
		header.type = 74 & 0x00FF;
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += header.getSize();

		size += appName.size();
		size += 1;

		return size;
	}

	@Override
	public void read(LittleEndianInputStreamV12x is) throws java.io.IOException
	{
		header.read(is);

		appName.read(is);
		// The mask reads the byte as unsigned, so startedState lands in 0..255; a stored 0xFF
		// becomes 255 rather than -1.
		startedState = ((int)is.readByte()) & 0x00FF;
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);

		appName.write(os);
		// The cast keeps only the low eight bits, so a value of 256 goes out as 0 and would read
		// back as 0.
		os.writeByte((byte)startedState);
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

		if (object instanceof PacketServerAppStarted)
		{
			PacketServerAppStarted packet = (PacketServerAppStarted)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && appName.equals(packet.appName);
			t__ = t__ && startedState == packet.startedState;
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		t__ ^= appName.hashCode();
		t__ ^= new Integer(startedState).hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketServerAppStarted( ";

		t__ += header.toString();
		t__ += appName.toString();
		t__ += "ENUM[ " + startedState + " ]";

		t__ += " )";

		return t__;
	}
}
