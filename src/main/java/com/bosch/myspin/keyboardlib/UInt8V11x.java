/*
 * Wraps an 8-bit unsigned value in a signed byte, truncating in setValue and masking in getValue,
 * and moves it as one byte. A new instance holds 0, and equality and hashing use the raw byte.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Java has no uint8 type. So UInt8 is represented by a byte.
 */
public class UInt8V11x {
	/**
	 * The value is stored signed, so 128..255 appear negative until getValue masks them.
	 */
	public byte value = 0;
	
	public int getValue() {
		// Masking maps the signed byte to 0..255: a stored -1 gives 255.
		return value & 0xff;
	}
		
	public void setValue(int newValue) {
		// Only the low 8 bits are kept: 256 becomes 0.
		value = (byte)newValue;
	}
	
	/**
	 * Read an instance from a LittleEndianInputStream.
	 * @param is The input stream to read from.
	 * @throws IOException on error.
	 */
	public void read(LittleEndianInputStream is) throws IOException {
		// A single byte has no byte order; any bit pattern is accepted.
		value = is.readByte();
	}
	
	/**
	 * Write the instance to a LittleEndianOutputStream.
	 * @param os The output stream to write to.
	 * @throws IOException on error.
	 */
	public void write(LittleEndianOutputStream os) throws IOException {
		// Writes the raw byte, so what read stored goes back out unchanged.
		os.writeByte(value);
	}
	
	@Override
	public boolean equals(Object obj) {
		// Compares the raw bytes: 255 set through setValue and a read 0xFF are equal.
		return value == ((UInt8V11x)obj).value;
	}
	
	@Override
	public int hashCode() {
		// A Byte's hash is its signed value, so 255 hashes as -1.
		return Byte.valueOf(value).hashCode();
	}
	
	@Override
	public String toString() {
		// This prints the signed raw value, so 255 shows as -1.
		return "UInt8 ( " + value + " )";
	}
}
