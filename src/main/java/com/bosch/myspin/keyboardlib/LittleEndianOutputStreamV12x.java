/*
 * Adds little-endian writes to DataOutputStream. Bytes go straight to the wrapped stream, and the
 * inherited written count, which size() reports, is kept in step by hand.
 */
package com.bosch.myspin.keyboardlib;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wrapper around built-in DataOutputStream which adds the ability to write in
 * little-endian format.
 */
public class LittleEndianOutputStreamV12x extends DataOutputStream {

	private byte[] buffer = new byte[8];

	public LittleEndianOutputStreamV12x(OutputStream out) {
		super(out);
	}

	/**
	 * Adds number of bytes aCount to the written member variable. On overflow
	 * written stays at Integer.MAX_VALUE.
	 * 
	 * @param aCount
	 *            Number of bytes to be added.
	 */
	private void addWritten(int aCount) {
		int newValue = written + aCount;
		// Example: with written at Integer.MAX_VALUE - 1, adding 4 overflows to a negative int,
		// which is clamped to Integer.MAX_VALUE.
		written = (newValue < 0) ? Integer.MAX_VALUE : newValue;
	}

	/**
	 * Write a short to stream
	 */
	public final void writeLittleEndianShort(int aValue) throws IOException {
		// Lowest byte first: 0x1234 is written as 0x34 then 0x12, and bits above the low 16 are
		// ignored.
		out.write((aValue >>> 0) & 0xFF);
		out.write((aValue >>> 8) & 0xFF);
		addWritten(2);
	}

	/**
	 * Write a long to stream
	 */
	public final void writeLittleEndianLong(long aValue) throws IOException {
		buffer[7] = (byte) (aValue >>> 56);
		buffer[6] = (byte) (aValue >>> 48);
		buffer[5] = (byte) (aValue >>> 40);
		buffer[4] = (byte) (aValue >>> 32);
		buffer[3] = (byte) (aValue >>> 24);
		buffer[2] = (byte) (aValue >>> 16);
		buffer[1] = (byte) (aValue >>> 8);
		buffer[0] = (byte) (aValue >>> 0);
		// The eight bytes are staged in the instance's buffer and written with one call instead of
		// eight.
		out.write(buffer, 0, 8);
		addWritten(8);
	}

	/**
	 * Write an int to stream
	 */
	public final void writeLittleEndianInt(int aValue) throws IOException {
		out.write((aValue >>> 0) & 0xFF);
		out.write((aValue >>> 8) & 0xFF);
		out.write((aValue >>> 16) & 0xFF);
		out.write((aValue >>> 24) & 0xFF);
		addWritten(4);
	}
}
