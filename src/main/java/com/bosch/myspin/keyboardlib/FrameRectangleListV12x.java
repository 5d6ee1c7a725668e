/*
 * A counted list of frame rectangles: a one-byte count, then that many rectangles back to back.
 * read grows the array only when it is too small and reuses rectangle objects already in it, so
 * the array may hold more slots than count; every method stops at count.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * The FrameRectangleList contains a list of rectangles (patches) that make up a
 * frame update.
 */
public class FrameRectangleListV12x {
	/** Number of Frame Rectangles contained in Rect list. */
	public PacketStateData count = new PacketStateData();

	/** Framerectangle array */
	public FrameRectangleV12x[] rectangles = null;

	public FrameRectangleListV12x() {
	}

	/**
	 * Get the size of the current object.
	 * 
	 * size() = payloadSize + 1 byte for count
	 */
	public int size() {
		final int payloadSize = this.payloadSize();
		return payloadSize + 1;
	}

	/**
	 * Read packet members from stream.
	 */
	public void read(final LittleEndianInputStreamV12x aStream) throws IOException {
		count.read(aStream);
		// A shorter array is replaced, dropping its old rectangles; a longer one is kept, and its
		// slots past count are left as they were.
		if (rectangles == null || rectangles.length < count.getValue()) {
			rectangles = new FrameRectangleV12x[count.getValue()];
		}
		for (int i = 0; i < count.getValue(); i++) {
			// Slots that exist from an earlier read are refilled in place rather than reallocated.
			if (rectangles[i] == null) {
				rectangles[i] = new FrameRectangleV12x();
			}
			rectangles[i].read(aStream);
		}
	}

	/**
	 * Write packet members to stream.
	 */
	public void write(final LittleEndianOutputStreamV12x aStream) throws IOException {
		count.write(aStream);
		// write needs rectangles filled up to count; count is never derived from the array.
		for (int i = 0; i < count.getValue(); i++) {
			rectangles[i].write(aStream);
		}
	}

	/**
	 * Calculate payloadSize of this packet body.
	 */
	public int payloadSize() {
		int ret = 0;

		// For two rectangles of 20 and 30 bytes the payload is 50 and size() is 51.
		for (int i = 0; i < count.getValue(); i++) {
			ret += rectangles[i].size();
		}

		return ret;
	}

	/**
	 * Equality method for comparing two objects. 
	 */
	@Override
	public boolean equals(final Object aObj) {
		boolean ret = false;

		if (aObj instanceof FrameRectangleListV12x) {
			final FrameRectangleListV12x casted = (FrameRectangleListV12x) aObj;

			ret = count.equals(casted.count);
			for (int i = 0; i < count.getValue() && ret; i++) {
				if (ret && rectangles[i].equals(casted.rectangles[i])) {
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
		int result = count.hashCode();
		for (int i = 0; i < count.getValue(); i++) {
			result = 31 * result + rectangles[i].hashCode();
		}
		return result;
	}

	/** Debugging method creating a string representation of the object. */
	@Override
	public String toString() { return "FrameRectangleList ( " + count.toString() + " )"; }
}
