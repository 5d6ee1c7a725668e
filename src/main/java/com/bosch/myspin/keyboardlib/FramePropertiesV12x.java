/*
 * Frame header of type, mode, flags and an options field, moved in that order through
 * little-endian streams by read and write, compared field by field in equals and mixed by XOR in
 * hashCode.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class FramePropertiesV12x {

	public int frameType;
	public int frameMode;
	public int frameFlags;
	public PacketStateData options;

	/**
	 * Defaults are type 1, mode 1, no flags and a fresh options object, so a new instance can be
	 * written at once.
	 */
	public FramePropertiesV12x() {
		frameType = 1;
		frameMode = 1;
		frameFlags = 0;
		options = new PacketStateData();
	}

	public int getSize() {
		// Type and mode take one byte each and flags take four, which counts options as one byte:
		// 1 + 1 + 4 + 1 = 7.
		return 7;
	}

	public void read(LittleEndianInputStreamV12x is) throws IOException {
		// Masking keeps these bytes unsigned, 0 to 255. Write casts them back to byte, so values
		// above 255 keep only their low 8 bits.
		frameType = is.readByte() & 0xFF;
		frameMode = is.readByte() & 0xFF;
		// Flags are a full 32-bit value, so unlike type and mode they keep every bit through a
		// round trip.
		frameFlags = is.readLittleEndianInt();// INT32
		options.read(is);

	}

	public void write(LittleEndianOutputStreamV12x os) throws IOException {
		os.writeByte((byte) frameType);
		os.writeByte((byte) frameMode);
		os.writeLittleEndianInt(frameFlags);// INT32
		options.write(os);
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if (o instanceof FramePropertiesV12x) {
			FramePropertiesV12x obj = (FramePropertiesV12x) o;
			eq = true;
			eq = eq & frameType == obj.frameType;
			eq = eq & frameMode == obj.frameMode;
			eq = eq & frameFlags == obj.frameFlags;
			eq = eq && options.equals(obj.options);
		}
		return eq;
	}

	@Override
	public int hashCode() {
		// XOR lets equal values cancel, so type 2 with mode 2 adds nothing to the hash.
		return new Integer(frameType).hashCode() ^ new Integer(frameMode).hashCode() ^ new Integer(frameFlags).hashCode()
				^ options.hashCode();
	}

	@Override
	public String toString() {
		return "FrameProperties ( ENUM[ " + frameType + " ]ENUM[ " + frameMode + " ]ENUM[ " + frameFlags + " ]"
				+ options.toString() + " )";
	}
}
