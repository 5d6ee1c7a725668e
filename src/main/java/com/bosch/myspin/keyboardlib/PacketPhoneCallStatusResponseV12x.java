/*
 * Holds the call status reply on the nine-byte V12x header, with one status byte after it, ten
 * bytes in all. A fresh instance has type 51 and status 1. read replaces both with the type and
 * status bytes found on the stream.
 */
package com.bosch.myspin.keyboardlib;

public class PacketPhoneCallStatusResponseV12x extends PacketV12x
{
	public PacketHeaderV12x header;
	public int callStatus;

	public PacketPhoneCallStatusResponseV12x()
	{
		header = new PacketHeaderV12x();
		callStatus = 1;	

		header.type = 51 & 0x00FF;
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

		// The mask makes a wire byte 0x80 read as 128; without it the int would be -128.
		callStatus = ((int)is.readByte()) & 0x00FF;
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);

		// Statuses above 255 lose their high bits. Two packets that write identical bytes, such as
		// status 1 and 257, still compare unequal.
		os.writeByte((byte)callStatus);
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

		if (object instanceof PacketPhoneCallStatusResponseV12x)
		{
			PacketPhoneCallStatusResponseV12x packet = (PacketPhoneCallStatusResponseV12x)object;

			// Starts true so each && step below can only clear it; other types and null stay
			// false.
			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && callStatus == packet.callStatus;
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		t__ ^= new Integer(callStatus).hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketPhoneCallStatusResponse( ";

		t__ += header.toString();
		t__ += "ENUM[ " + callStatus + " ]";

		t__ += " )";

		return t__;
	}
}
