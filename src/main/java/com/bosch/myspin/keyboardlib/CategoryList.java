/*
 * Holds a count-prefixed list of ints read from and written to little-endian streams, with
 * value-based equality. read fills count first, then reuses values when it is big enough, so
 * values may be longer than count; write, equals and hashCode use only the first count entries.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class CategoryList {

	public PacketStateData count;
	public int values[];

	public CategoryList() {
		count = new PacketStateData();
		values = null;
	}

	public int getSize() {
		// Four bytes per value plus one, so a count of 3 gives 13.
		return ((count.getValue()) * 4) + 1;
	}

	public void read(LittleEndianInputStreamV12x is) throws IOException {
		count.read(is);
		// A negative count would make the array allocation fail, so it is rejected here as an
		// IOException.
		if (count.getValue() < 0) {
			throw new IOException("Invalid category count: " + count.getValue());
		}
		if (values == null || values.length < count.getValue()) {
			values = new int[count.getValue()];
		}
		for (int i = 0; i < count.getValue(); i++) {
			values[i] = is.readLittleEndianInt();
		}
	}

	public void write(LittleEndianOutputStreamV12x os) throws IOException {
		count.write(os);
		for (int i = 0; i < count.getValue(); i++) {
			os.writeLittleEndianInt(values[i]);
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if (o instanceof CategoryList) {
			CategoryList obj = (CategoryList) o;
			eq = true;
			eq = eq & count.equals(obj.count);
			// Stops at the first mismatch, since eq turns false and ends the loop.
			for (int i = 0; i < count.getValue() && eq; i++) {
				eq &= values[i] == obj.values[i];
			}
		}
		return eq;
	}

	@Override
	public int hashCode() {
		int h = count.hashCode();
		for (int i = 0; i < count.getValue(); i++) {
			h = 31 * h + values[i];
		}
		return h;
	}

	@Override
	public String toString() {
		return "CategoryList ( " + count.toString() + " )";
	}
}
