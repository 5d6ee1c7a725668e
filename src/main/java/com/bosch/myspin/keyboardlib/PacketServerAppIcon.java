/*
 * Serialises the application-icon packet: a header with type 72, then the icon name, iconSource,
 * iconIndex, iconDataLength and the raw icon bytes. read and write walk the fields in the same
 * order, so the two must be kept in step when fields change. iconDataLength, not iconBytes.length,
 * decides how many icon bytes are sized, read, written, compared and hashed. So a caller filling
 * the packet for write must set iconDataLength to match the bytes it puts in iconBytes.
 */
package com.bosch.myspin.keyboardlib;

public class PacketServerAppIcon extends PacketV12x
{
	public PacketHeaderV12x header;
	public EncodedStringV12x iconName;
	public CountField iconSource;
	public int iconIndex;
	public CountField iconDataLength;
	public byte[] iconBytes;

	public PacketServerAppIcon()
	{
		header = new PacketHeaderV12x();
		iconName = new EncodedStringV12x();
		iconSource = new CountField();
		iconIndex = 0;	
		iconDataLength = new CountField();
		iconBytes = null;

		// Masking with 0x00FF keeps the type within one byte; 72 passes through unchanged.
		header.type = 72 & 0x00FF;
	}

	@Override
	public int getSize()
	{
		int size = 0;

		size += header.getSize();

		size += iconName.size();
		// These three four-byte slots are iconSource, iconIndex and iconDataLength, in wire order.
		// For example, a 10-byte name and 100 icon bytes give header size + 10 + 12 + 100.
		size += 4;
		size += 4;
		size += 4;

		size += 1 * iconDataLength.getValue();

		return size;
	}

	@Override
	public void read(LittleEndianInputStreamV12x is) throws java.io.IOException
	{
		header.read(is);

		iconName.read(is);
		iconSource.read(is);
		iconIndex = is.readLittleEndianInt();
		iconDataLength.read(is);
		// The length read from the stream drives the buffer, so it must be read before the bytes
		// that follow it.
		int length = iconDataLength.getValue();
		if (length < 0)
			throw new java.io.IOException("Invalid icon data length: " + length);
		// An existing array is reused when it is large enough, so iconBytes may be longer than the
		// data. Any bytes past the length are stale.
		if (iconBytes == null || iconBytes.length < length)
			iconBytes = new byte[length];
		is.read(iconBytes, 0, length);
	}

	@Override
	public void write(LittleEndianOutputStreamV12x os) throws java.io.IOException
	{
		header.write(os);

		iconName.write(os);
		iconSource.write(os);
		os.writeLittleEndianInt(iconIndex);
		iconDataLength.write(os);
		// With no array, the length field is still written but no icon bytes follow it.
		if (iconBytes != null)
			os.write(iconBytes, 0, iconDataLength.getValue());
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

		if (object instanceof PacketServerAppIcon)
		{
			PacketServerAppIcon packet = (PacketServerAppIcon)object;

			t__ = true;

			t__ = t__ && header.equals(packet.header);
			t__ = t__ && iconName.equals(packet.iconName);
			t__ = t__ && iconSource.equals(packet.iconSource);
			t__ = t__ && iconIndex == packet.iconIndex;
			t__ = t__ && iconDataLength.equals(packet.iconDataLength);
			// Only the first iconDataLength bytes are compared, so stale bytes in a reused, larger
			// array do not affect equality.
			for (int i__ = 0; i__ < iconDataLength.getValue() && t__ ; i__ ++)
				t__ = t__ && iconBytes[i__] == packet.iconBytes[i__];
		}

		return t__;
	}

	@Override
	public int hashCode()
	{
		int t__ = 0;

		t__ ^= header.hashCode();
		t__ ^= iconName.hashCode();
		t__ ^= iconSource.hashCode();
		t__ ^= new Integer(iconIndex).hashCode();
		t__ ^= iconDataLength.hashCode();
		// Field hashes are XORed together, then each counted icon byte is folded in with a factor
		// of 31.
		for (int i__ = 0; iconBytes != null && i__ < iconDataLength.getValue(); i__ ++)
			t__ = 31 * t__ + iconBytes[i__];

		return t__;
	}

	@Override
	public String toString()
	{
		String t__ = new String();

		t__ += "PacketServerAppIcon( ";

		t__ += header.toString();
		t__ += iconName.toString();
		t__ += iconSource.toString();
		// Icon bytes are left out of the text; only their length field is shown.
		t__ += "ENUM[ " + iconIndex + " ]";
		t__ += iconDataLength.toString();

		t__ += " )";

		return t__;
	}
}
