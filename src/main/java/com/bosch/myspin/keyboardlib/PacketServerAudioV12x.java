/*
 * Serializes an audio description: the header, audioName, audioFormat and audioDepth as single
 * unsigned bytes, then audioSettings. read and write walk these parts in the same order, so each
 * field read lines up with the field written. equals, hashCode and toString cover all five parts.
 */
package com.bosch.myspin.keyboardlib;

public class PacketServerAudioV12x extends PacketV12x
{
	public PacketHeaderV12x header;
	public CountField audioName;
	public int audioFormat;
	public int audioDepth;
	public PacketByteBuffer audioSettings;

	public PacketServerAudioV12x()
	{
		header = new PacketHeaderV12x();
		audioName = new CountField();
		// Format and depth both start at 1 on a new packet.
		audioFormat = 1;	
		audioDepth = 1;	
		audioSettings = new PacketByteBuffer();

		header.type = 58 & 0x00FF;
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += header.getSize();

		// getSize adds fixed amounts of 4, 1, 1 and 2 to the header size, 8 bytes in all, rather
		// than asking audioName or audioSettings for their sizes. The two 1s correspond to the
		// format and depth bytes.
		size += 4;
		size += 1;
		size += 1;
		size += 2;

		return size;
	}

	@Override
	public void read(LittleEndianInputStreamV12x is) throws java.io.IOException
	{
		header.read(is);

		audioName.read(is);
		// The 0x00FF mask turns a signed byte such as -1 into 255.
		audioFormat = ((int)is.readByte()) & 0x00FF;
		audioDepth = ((int)is.readByte()) & 0x00FF;
		audioSettings.read(is);
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);

		audioName.write(os);
		os.writeByte((byte)audioFormat);
		os.writeByte((byte)audioDepth);
		audioSettings.write(os);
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

		if (object instanceof PacketServerAudioV12x)
		{
			PacketServerAudioV12x packet = (PacketServerAudioV12x)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && audioName.equals(packet.audioName);
			t__ = t__ && audioFormat == packet.audioFormat;
			t__ = t__ && audioDepth == packet.audioDepth;
			t__ = t__ && audioSettings.equals(packet.audioSettings);
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		t__ ^= audioName.hashCode();
		// When format and depth are equal, as with the defaults 1 and 1, these two terms cancel
		// under XOR.
		t__ ^= new Integer(audioFormat).hashCode();
		t__ ^= new Integer(audioDepth).hashCode();
		t__ ^= audioSettings.hashCode();

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketServerAudioV12x( ";

		t__ += header.toString();
		t__ += audioName.toString();
		t__ += "ENUM[ " + audioFormat + " ]";
		t__ += "ENUM[ " + audioDepth + " ]";
		t__ += audioSettings.toString();

		t__ += " )";

		return t__;
	}
}
