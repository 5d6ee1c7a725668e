/*
 * Holds a count followed by that many single-byte values for a non-touch client. read decodes the
 * count and then the bytes into a reusable int array, while write emits the same layout. Size,
 * equality and hash cover only the first count values.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/** The configuration for a non-touch client. */
public class NonTouchConfiguration {
	/** The number of values. */
	public PacketStateData count = new PacketStateData();

	public int[] values = null;

	public NonTouchConfiguration() {
	}

	/**
	 * Get the size of the current object.
	 * 
	 * size() = count.getValue()*1 + 1 byte for count
	 */
	public int size() {
		// One byte per value plus one byte for the count. For example, a count of 4 gives 5.
		return count.getValue() * 1 + 1;
	}

	/**
	 * Read packet members from stream.
	 */
	public void read(final LittleEndianInputStreamV12x aStream) throws IOException {
		count.read(aStream);
		// The array is reused when it is long enough, so slots beyond count may keep values from
		// an earlier read.
		if (values == null || values.length < count.getValue()) {
			values = new int[count.getValue()];
		}
		for (int i = 0; i < count.getValue(); i++) {
			// Masking with 0xFF stores each byte as unsigned, in the range 0 to 255.
			values[i] = aStream.readByte() & 0xFF;
		}
	}

	/**
	 * Write packet members to stream.
	 */
	public void write(final LittleEndianOutputStreamV12x aStream) throws IOException {
		count.write(aStream);
		for (int i = 0; i < count.getValue(); i++) {
			aStream.writeByte(values[i]);
		}
	}

	/**
	 * Equality method for comparing two objects. 
	 */
	@Override
	public boolean equals(final Object aObj) {
		boolean ret = false;

		if (aObj instanceof NonTouchConfiguration) {
			final NonTouchConfiguration casted = (NonTouchConfiguration) aObj;

			ret = count.equals(casted.count);
			for (int i = 0; i < count.getValue() && ret; i++) {
				if (ret && values[i] == casted.values[i]) {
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
		int hash = count.hashCode();
		// The null check lets an object that has never been read be hashed. With a count of 0 the
		// hash is just the count's hash.
		for (int i = 0; values != null && i < count.getValue(); i++) {
			hash = 31 * hash + values[i];
		}
		return hash;
	}

	/** Debugging method creating a string representation of the object. */
	@Override
	public String toString() {
		// Prints the count only, not the values.
		return "NonTouchConfiguration ( " + count.toString() + " )";
	}
}
