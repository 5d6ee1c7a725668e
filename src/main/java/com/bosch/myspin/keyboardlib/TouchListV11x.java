/*
 * Encodes a count-prefixed list of Touch entries in little-endian form. The count alone decides
 * how many entries read, write, size, equals and hashCode use. read reuses the touches array and
 * its Touch objects between calls. Before write or size, a caller must set count to match the
 * filled entries.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Represents a TouchList_2 element.
 */
public class TouchListV11x {
	/**
	 * TouchCount hold the number of touches included in the touches field.
	 */
	public UInt8V11x  count   = new UInt8V11x();
	/**
	 * Touches is a list of touches with a dynamic count element.
	 */
	public Touch[] touches = null;

	/**
	 * @return the size of the structure in bytes.
	 */
	public int size() {
		// One count byte plus the touches: three touches give 1 + 3 * 9 = 28.
		return 1+contentSize();
	}

	/**
	 * Read a TouchList from a LittleEndianInputStream.
	 * @param is The input stream to read from.
	 * @throws IOException on error.
	 */
	public void read(LittleEndianInputStream is) throws IOException {
		// The count is read first because it bounds the loop below; as a UInt8 it lies between 0
		// and 255.
		count.read(is);
		// The array is replaced only when too short. Existing Touch objects are refilled in place,
		// and slots past count keep older data.
		if (touches == null || touches.length < count.getValue()) {
			touches = new Touch[count.getValue()];
		}
		for (int i = 0; i < count.getValue(); i++) {
			// New or grown slots start as null, so a Touch is created on first use.
			if (touches[i] == null) touches[i] = new Touch();
			touches[i].read(is);
		}
	}

	/**
	 * Write this TouchList to a LittleEndianOutputStream.
	 * @param os The output stream to write to.
	 * @throws IOException on error.
	 */
	public void write(LittleEndianOutputStream os) throws IOException {
		count.write(os);
		// Only the first count touches are written, so the array must hold at least that many
		// non-null entries.
		for (int i = 0; i < count.getValue(); i++) {
			touches[i].write(os);
		}
	}

	/**
	 * @return the size of the contents in bytes.
	 */
	public int contentSize() {
		int result = 0;
		// Only the first count entries are summed.
		for (int i = 0; i < count.getValue(); i++) {
			// Each Touch reports its own size, so the total follows whatever Touch encodes.
			result = result + touches[i].size();
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof TouchListV11x) {
			TouchListV11x tl = (TouchListV11x)obj;
			// The counts must match first. After that only the first count entries are compared,
			// so arrays of lengths 5 and 3 with count 2 are equal when their first two touches
			// match.
			result = count.equals(tl.count);
			for (int i = 0; i < count.getValue() && result; i++) {
				result = result && touches[i].equals(tl.touches[i]);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Uses the same count bound as equals, so equal lists hash alike.
		int result = count.hashCode();
		for (int i = 0; i < count.getValue(); i++) {
			result = 31 * result + touches[i].hashCode();
		}
		return result;
	}

	@Override
	public String toString() {
		// Prints only the count, not the touches.
		return ( "TouchList ( " + count.toString() + " )" );
	}  
}
