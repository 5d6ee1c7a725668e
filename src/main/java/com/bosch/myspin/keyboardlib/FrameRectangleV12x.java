/*
 * One patch of a frame update: a sequence rectangle, frame properties, a left/top position, a
 * 4-byte data length, then the raw data bytes. read and write visit the fields in that order, and
 * size adds up the same parts.
 */
package com.bosch.myspin.keyboardlib;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

/**
 * The FrameRectangle contains the graphics data of one rectangle of a frame
 * update. A frame update may contain multiple rectangles.
 */
public class FrameRectangleV12x {
	public RectangleV12x sequence = new RectangleV12x();

	public FramePropertiesV12x name = new FramePropertiesV12x();

	/** X-position of rectangle. */
	public PacketStateData left = new PacketStateData();

	/** Y-position of rectangle. */
	public PacketStateData top = new PacketStateData();

	/** Length of data in bytes. */
	public CountField length = new CountField();

	/** Frame pixel data. */
	public byte[] data = null;

	public FrameRectangleV12x() {
	}

	/**
	 * Get the size of the current object in bytes. left and top take one byte
	 * each, length takes four bytes.
	 */
	public int size() {
		// If sequence.size() is 8 and there are 100 data bytes, this gives 8 + 7 + 1 + 1 + 4 + 100
		// = 121.
		return sequence.size() + name.getSize() + 1 + 1 + 4 + length.getValue() * 1;
	}

	/**
	 * Read packet members from stream.
	 */
	public void read(final LittleEndianInputStreamV12x aStream) throws IOException {
		sequence.read(aStream);
		name.read(aStream);
		left.read(aStream);
		top.read(aStream);
		length.read(aStream);
		final int dataLength = length.getValue();
		// A negative length is refused before any buffer is made or bytes are read.
		if (dataLength < 0) {
			throw new IOException("Invalid rectangle data length: " + dataLength);
		}
		// A large enough old buffer is refilled in place; otherwise readData builds a new one.
		if (data == null || data.length < dataLength) {
			data = readData(aStream, dataLength);
		} else {
			aStream.readFully(data, 0, dataLength);
		}
	}

	/**
	 * Read aLength bytes from stream, growing the buffer as data arrives.
	 */
	private static byte[] readData(final LittleEndianInputStreamV12x aStream, final int aLength) throws IOException {
		// The first buffer is at most 8192 bytes and doubles as data arrives, capped at aLength,
		// so a large announced length only costs memory as bytes really come. For aLength 20000:
		// 8192, then 16384, then 20000.
		byte[] buf = new byte[Math.min(aLength, 8192)];
		int pos = 0;
		while (pos < aLength) {
			if (pos == buf.length) {
				buf = Arrays.copyOf(buf, (int) Math.min(aLength, 2L * buf.length));
			}
			final int n = aStream.read(buf, pos, buf.length - pos);
			// read returns -1 at end of stream; ending short of aLength throws EOFException.
			if (n < 0) {
				throw new EOFException();
			}
			pos += n;
		}
		return buf;
	}

	/**
	 * Write packet members to stream.
	 */
	public void write(final LittleEndianOutputStreamV12x aStream) throws IOException {
		sequence.write(aStream);
		name.write(aStream);
		left.write(aStream);
		top.write(aStream);
		length.write(aStream);
		// With no data only the header is written, so length must be 0 for the output to match
		// size().
		if (data != null) {
			aStream.write(data, 0, length.getValue());
		}
	}

	/**
	 * Equality method for comparing two objects. 
	 */
	@Override
	public boolean equals(final Object aObj) {
		boolean ret = false;

		if (aObj instanceof FrameRectangleV12x) {
			final FrameRectangleV12x casted = (FrameRectangleV12x) aObj;

			ret = sequence.equals(casted.sequence);
			ret = ret && name.equals(casted.name);
			ret = ret && left.equals(casted.left);
			ret = ret && top.equals(casted.top);
			ret = ret && length.equals(casted.length);
			for (int i = 0; i < length.getValue() && ret; i++) {
				if (ret && data[i] == casted.data[i]) {
					ret = true;
				} else {
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * Get a hash code from the current object.
	 */
	@Override
	public int hashCode() {
		// Folds the first length bytes with the 31 multiplier and XORs that with the field hashes,
		// ignoring bytes past length as equals does.
		int dataHash = 0;
		for (int i = 0; i < length.getValue(); i++) {
			dataHash = 31 * dataHash + data[i];
		}
		return sequence.hashCode() ^ name.hashCode() ^ left.hashCode() ^ top.hashCode() ^ length.hashCode()
				^ dataHash;
	}

	/** Debugging method creating a string representation of the object. */
	@Override
	public String toString() {
		return "FrameRectangle ( " + sequence.toString() + name.toString() + left.toString() + top.toString()
				+ length.toString() + " )";
	}
}
