/*
 * Models a map as a count followed by that many KeyValue entries. read decodes the count first and
 * then fills or reuses the entries array, while write emits the same sequence. Sizing, equality
 * and hashing all consider only the first count entries, not the full array length.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * The key value list represents a map as a list of key value pairs.
 */
public class KeyValueList {
	/** The number of entries of this map. */
	public PacketStateData count = new PacketStateData();

	public KeyValue[] entries = null;

	public KeyValueList() {
	}

	/**
	 * Get the size of the current object.
	 * 
	 * size() = payloadSize + 1 byte for count
	 */
	public int size() {
		final int payloadSize = this.payloadSize();
		// The added 1 assumes the count field occupies exactly one byte on the wire.
		return payloadSize + 1;
	}

	/**
	 * Read packet members from stream.
	 */
	public void read(final LittleEndianInputStreamV12x aStream) throws IOException {
		count.read(aStream);
		// The array is reallocated only when it is too short. After reading 3 entries and then 2,
		// the array keeps length 3 and entries[2] holds stale data, so only the first count slots
		// are meaningful.
		if (entries == null || entries.length < count.getValue()) {
			entries = new KeyValue[count.getValue()];
		}
		for (int i = 0; i < count.getValue(); i++) {
			// Existing KeyValue objects are reused and overwritten in place; new ones are created
			// only for empty slots.
			if (entries[i] == null) {
				entries[i] = new KeyValue();
			}
			entries[i].read(aStream);
		}
	}

	/**
	 * Write packet members to stream.
	 */
	public void write(final LittleEndianOutputStreamV12x aStream) throws IOException {
		count.write(aStream);
		// Before writing, entries must hold at least count non-null items.
		for (int i = 0; i < count.getValue(); i++) {
			entries[i].write(aStream);
		}
	}

	/**
	 * Calculate payloadSize of this packet body.
	 */
	public int payloadSize() {
		int ret = 0;

		for (int i = 0; i < count.getValue(); i++) {
			ret += entries[i].size();
		}

		return ret;
	}

	/**
	 * Equality method for comparing two objects. 
	 */
	@Override
	public boolean equals(final Object aObj) {
		boolean ret = false;

		if (aObj instanceof KeyValueList) {
			final KeyValueList casted = (KeyValueList) aObj;

			ret = count.equals(casted.count);
			// Counts are compared first, so lists of different length fail before any entry is
			// touched. The loop stops at the first mismatching entry.
			for (int i = 0; i < count.getValue() && ret; i++) {
				if (ret && entries[i].equals(casted.entries[i])) {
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
		// Hashes the count and then each live entry in order, so the order of entries affects the
		// result.
		int result = count.hashCode();
		for (int i = 0; i < count.getValue(); i++) {
			result = 31 * result + entries[i].hashCode();
		}
		return result;
	}

	/** Debugging method creating a string representation of the object. */
	@Override
	public String toString() {
		// Only the count is printed, not the entries.
		return "KeyValueList ( " + count.toString() + " )";
	}
}
