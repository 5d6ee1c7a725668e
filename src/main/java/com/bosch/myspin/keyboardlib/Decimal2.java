package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class Decimal2 {

	public Int642 integerPart;
	public Int82 fractionPart;

	public Decimal2() {
		integerPart = new Int642();
		fractionPart = new Int82();
	}

	public int getSize() {
		// The size is fixed at 9 bytes. Read and write must keep the same order on the wire:
		// integer part first, then fraction part.
		return 9;
	}

	public void read(LittleEndianInputStream2 is) throws IOException {
		integerPart.read(is);
		fractionPart.read(is);
	}

	public void write(LittleEndianOutputStream2 os) throws IOException {
		integerPart.write(os);
		fractionPart.write(os);
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if (o instanceof Decimal2) {
			Decimal2 obj = (Decimal2) o;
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
