/*
 * Wraps a 32-bit unsigned value in a plain int and moves it as four little-endian bytes. Unlike
 * the 8- and 16-bit wrappers, it converts nothing anywhere, so the unsigned reading is left to
 * callers.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Java has no uint32 type. So UInt32 is represented by an int.
 */
public class UInt32V11x {

	/**
	 * The value is held as a signed int, so values from 2^31 upward appear negative.
	 */
	public int value = 0;
	
	public UInt32V11x() {
		value = 0;
	}

	/**
	 * Any int is kept as it is; the unsigned 4294967295 is passed in as -1.
	 */
	public UInt32V11x(int value) {
		this.value = value;
	}
	
	public void setValue(int newValue) {
		value = newValue;
	}
	
	public int getValue() {
		// Unlike UInt16V11x and UInt8V11x, no masking is applied. Callers needing 0..4294967295 must
		// widen with 0xffffffffL.
		return value;
	}
	
	/**
	 * Read an instance from a LittleEndianInputStream.
	 * @param is The input stream to read from.
	 * @throws IOException on error.
	 */
	public void read(LittleEndianInputStream is) throws IOException {
		// Reads four bytes in little-endian order.
		value = is.readLittleEndianInt();
	}
	
	/**
	 * Write the instance to a LittleEndianOutputStream.
	 * @param os The output stream to write to.
	 * @throws IOException on error.
	 */
	public void write(LittleEndianOutputStream os) throws IOException {
		// Writes the four bytes in the same little-endian order that read expects.
		os.writeLittleEndianInt(value);
	}
	
	@Override
	public boolean equals(Object obj) { 
		// Compares the raw ints, which match exactly when the unsigned values match.
		return value == ((UInt32V11x)obj).value;
	}
	
	@Override
	public int hashCode() {
		// An Integer's hash is its value, so this returns value itself.
		return Integer.valueOf(value).hashCode();
	}
	
	@Override
	public String toString() {
		// Prints the signed value, so 4294967295 shows as -1.
		return "UInt32 ( " + value + " )";
	}
}
