/*
 * Models one map entry as two EncodedStringV12x fields. They are serialized key first, then value,
 * with the same order on read and write. Size, equality and hash combine both fields.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/** Map entry represented as key value pair. */
public class KeyValue {
	/** The key of this map entry. */
	public EncodedStringV12x key = new EncodedStringV12x();

	/** The value of this map entry. */
	public EncodedStringV12x value = new EncodedStringV12x();

	public KeyValue() {
	}

	/**
	 * Get the size of the current object.
	 * 
	 * size() = key.getSize() + value.getSize()
	 */
	public int size() {
		// The wire size is the two encoded string sizes added, with no extra framing bytes between
		// them.
		return key.size() + value.size();
	}

	/**
	 * Read packet members from stream.
	 */
	public void read(final LittleEndianInputStreamV12x aStream) throws IOException {
		// The key must be read before the value to match the order used in write.
		key.read(aStream);
		value.read(aStream);
	}

	/**
	 * Write packet members to stream.
	 */
	public void write(final LittleEndianOutputStreamV12x aStream) throws IOException {
		key.write(aStream);
		value.write(aStream);
	}

	/**
	 * Equality method for comparing two objects. 
	 */
	@Override
	public boolean equals(final Object aObj) {
		boolean ret = false;

		if (aObj instanceof KeyValue) {
			final KeyValue casted = (KeyValue) aObj;

			// Both key and value must match; any object that is not a KeyValue compares unequal.
			ret = key.equals(casted.key);
			ret = ret && value.equals(casted.value);
		}

		return ret;
	}

	/**
	 * Get a hash code from the current object.
	 */
	@Override
	public int hashCode() {
		// XOR keeps equal pairs hashing alike, though swapping key and value gives the same hash.
		return key.hashCode() ^ value.hashCode();
	}

	/** Debugging method creating a string representation of the object. */
	@Override
	public String toString() {
		// The key and value strings are joined with no separator.
		return "KeyValue ( " + key.toString() + value.toString() + " )";
	}
}
