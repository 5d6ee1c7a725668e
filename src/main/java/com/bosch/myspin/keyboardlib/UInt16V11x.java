/*
 * Wraps a 16-bit unsigned value in a signed short. Values are truncated on the way in and masked
 * on the way out, and they move as two little-endian bytes. equals and hashCode use the raw short.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Java has no uint16 type. So UInt16 is represented by a short.
 */
public class UInt16V11x {
	/**
	 * The value is stored signed, so 32768..65535 appear negative here until getValue masks them.
	 */
	public short value = 0;
	
	public UInt16V11x() {
		value = 0;
	}

	public UInt16V11x(int value) {
		// Truncates like setValue: 70000 keeps its low 16 bits and becomes 4464.
		this.value = (short)value;
	}
	
	public int getValue() {
		// Masking maps the signed short back to 0..65535: a stored -1 gives 65535.
		return value & 0xffff;
	}
		
	public void setValue(int newValue) {
		// Only the low 16 bits are kept: 65536 becomes 0.
		value = (short)newValue;
	}
	
	/**
	 * Read an instance from a LittleEndianInputStream.
	 * @param is The input stream to read from.
	 * @throws IOException on error.
	 */
	public void read(LittleEndianInputStream is) throws IOException {
		// Stores the raw two bytes; no range check is needed, since every pattern maps to 0..65535
		// through getValue.
		value = is.readLittleEndianShort();
	}
	
	/**
	 * Write the instance to a LittleEndianOutputStream.
	 * @param os The output stream to write to.
	 * @throws IOException on error.
	 */
	public void write(LittleEndianOutputStream os) throws IOException {
		os.writeLittleEndianShort(value);
	}
	
	@Override
	public boolean equals(Object obj) {
		// Compares the raw shorts: 65535 and -1 given to the constructor are equal.
		return value == ((UInt16V11x)obj).value;
	}
	
	@Override
	public int hashCode() {
		// A Short's hash is its signed value, so 65535 hashes as -1.
		return Short.valueOf(value).hashCode();
	}
	
	@Override
	public String toString() {
		// This prints the signed raw value, so 65535 shows as -1.
		return "UInt16 ( " + value + " )";
	}
}
