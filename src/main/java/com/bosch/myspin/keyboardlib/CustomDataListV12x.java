/*
 * Reads and writes a count followed by that many 16-bit little-endian values for the V1.2
 * protocol, with the count handled by PacketStateData.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public class CustomDataListV12x {

	public PacketStateData count;
	public int values[];

	public CustomDataListV12x() {
		count = new PacketStateData();
		values = null;
	}

	public int getSize() {
		// One byte for the count plus two per value, so 3 values take 7 bytes.
		return ((count.getValue()) * 2) + 1;
	}

	public void read(LittleEndianInputStreamV12x is) throws IOException {
		count.read(is);
		// A negative count is rejected before any array is sized from it.
		if (count.getValue() < 0) {
			throw new IOException("Invalid custom data count: " + count.getValue());
		}
		// The array is reused and only grows, so entries past count are stale.
		if (values == null || values.length < count.getValue()) {
			values = new int[count.getValue()];
		}
		for (int i = 0; i < count.getValue(); i++) {
			// Masking reads the 16-bit value as unsigned, 0 to 65535.
			values[i] = is.readLittleEndianShort() & 0xFFFF;// INT16
		}
	}

	public void write(LittleEndianOutputStreamV12x os) throws IOException {
		count.write(os);
		// Only the first count entries are written, so values must hold at least that many.
		for (int i = 0; i < count.getValue(); i++) {
			os.writeLittleEndianShort(values[i]);// INT16
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean eq = false;
		if (o instanceof CustomDataListV12x) {
			CustomDataListV12x obj = (CustomDataListV12x) o;
			eq = true;
			eq = eq & count.equals(obj.count);
			// Counts are compared first, then only the first count values, so stale entries past
			// the count never affect equality; the loop stops at the first mismatch.
			for (int i = 0; i < count.getValue() && eq; i++) {
				eq &= values[i] == obj.values[i];
			}
		}
		return eq;
	}

	@Override
	public int hashCode() {
		return count.hashCode() ^ values.hashCode();
	}

	@Override
	public String toString() {
		return "CustomDataList ( " + count.toString() + " )";
	}
}
