/*
 * Serializes a header, an unsigned customDataType byte, the PacketByteBuffers customKey and
 * customValue, and then a raw byte block whose length is customValue.getValue(). read, write,
 * getSize, equals and hashCode all take the block length from customValue, so customValue must be
 * set before customBytes is used.
 */
package com.bosch.myspin.keyboardlib;

public class PacketServerCustomDataV12x extends PacketV12x
{
	public PacketHeaderV12x header;
	public int customDataType;
	public PacketByteBuffer customKey;
	public PacketByteBuffer customValue;
	public byte[] customBytes;

	public PacketServerCustomDataV12x()
	{
		header = new PacketHeaderV12x();
		customDataType = 1;	
		customKey = new PacketByteBuffer();
		customValue = new PacketByteBuffer();
		// Stays null until read allocates it or a caller assigns it. While it is null, write skips
		// the raw block.
		customBytes = null;

		header.type = 68 & 0x00FF;
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += header.getSize();

		// One byte for customDataType, two fixed 2-byte terms, and one byte per raw byte. With
		// customValue.getValue() at 10, the total is the header size plus 15.
		size += 1;
		size += 2;
		size += 2;

		size += 1 * customValue.getValue();

		return size;
	}

	@Override
	public void read(LittleEndianInputStreamV12x is) throws java.io.IOException
	{
		header.read(is);

		customDataType = ((int)is.readByte()) & 0x00FF;
		customKey.read(is);
		customValue.read(is);
		int length = customValue.getValue();
		if (length < 0)
			throw new java.io.IOException("Invalid custom data length: " + length);
		// The array is reallocated only when it is too short. After a 10-byte read, a 4-byte read
		// keeps the old array, and its last 6 bytes still hold the earlier packet's data.
		if (customBytes == null || customBytes.length < length)
			customBytes = new byte[length];
		is.read(customBytes, 0, length);
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);

		os.writeByte((byte)customDataType);
		customKey.write(os);
		customValue.write(os);
		if (customBytes != null)
			os.write(customBytes, 0, customValue.getValue());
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

		if (object instanceof PacketServerCustomDataV12x)
		{
			PacketServerCustomDataV12x packet = (PacketServerCustomDataV12x)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && customDataType == packet.customDataType;
			t__ = t__ && customKey.equals(packet.customKey);
			t__ = t__ && customValue.equals(packet.customValue);
			for (int i__ = 0; i__ < customValue.getValue() && t__ ; i__ ++)
				t__ = t__ && customBytes[i__] == packet.customBytes[i__];
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		t__ ^= new Integer(customDataType).hashCode();
		t__ ^= customKey.hashCode();
		t__ ^= customValue.hashCode();
		for (int i__ = 0; customBytes != null && i__ < customValue.getValue(); i__ ++)
			t__ ^= (customBytes[i__] & 0xFF) << ((i__ % 4) * 8);

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketServerCustomData( ";

		t__ += header.toString();
		t__ += "ENUM[ " + customDataType + " ]";
		t__ += customKey.toString();
		t__ += customValue.toString();

		t__ += " )";

		return t__;
	}
}
