/*
 * Holds a decimal value as an integer part and a fraction part, each a wire field of its own, and
 * reads, writes, compares and prints the pair as one 9-byte unit.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class DecimalV12x {

	public Int64V12x integerPart;
	public Int8V12x fractionPart;

	/**
	 * Both parts start as fresh default objects, so read and write can use them right away without
	 * null checks.
	 */
	public DecimalV12x() {
		integerPart = new Int64V12x();
		fractionPart = new Int8V12x();
	}

	public int getSize() {
		// The size is fixed at 9 bytes. Read and write must keep the same order on the wire:
		// integer part first, then fraction part.
		return 9;
	}

	public void read(LittleEndianInputStreamV12x is) throws IOException {
		integerPart.read(is);
		fractionPart.read(is);
	}

	public void write(LittleEndianOutputStreamV12x os) throws IOException {
		integerPart.write(os);
		fractionPart.write(os);
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if (o instanceof DecimalV12x) {
			DecimalV12x obj = (DecimalV12x) o;
			eq = true;
			eq = eq & integerPart.equals(obj.integerPart);
			eq = eq && fractionPart.equals(obj.fractionPart);
		}
		return eq;
	}

	@Override
	public int hashCode() {
		return integerPart.hashCode() ^ fractionPart.hashCode();
	}

	@Override
	public String toString() {
		return "Decimal ( " + integerPart.toString() + fractionPart.toString() + " )";
	}
}
