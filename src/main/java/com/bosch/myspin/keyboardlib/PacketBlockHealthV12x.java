/*
 * Packet type 42 for the V12x stream classes: a header followed by one unsigned byte of health. It
 * has the same layout as the V11x packet, but the header uses read and write rather than readFrom
 * and writeTo.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/** Packet carrying the client health as a state value. */
public class PacketBlockHealthV12x extends PacketV12x {
	public PacketHeaderV12x header = new PacketHeaderV12x();

	/**
	 * Ranges 0..255 after read; write sends only the low eight bits.
	 */
	public int health = 0;

	public PacketBlockHealthV12x() {
		header.type = 42;
	}

	/**
	 * Get the size of the current object.
	 * 
	 * size() = header.getSize() + 1
	 */
	@Override
	public int getSize() {
		return header.getSize() + 1;
	}

	/**
	 * Read packet members from stream.
	 */
	@Override
	public void read(final LittleEndianInputStreamV12x aStream) throws IOException {
		header.read(aStream);
		// The mask turns a signed byte such as -1 into 255.
		health = aStream.readByte() & 0xFF;
	}

	/**
	 * Write packet members to stream.
	 */
	@Override
	public void write(final LittleEndianOutputStreamV12x aStream) throws IOException {
		header.write(aStream);
		// Comes after the header, matching read.
		aStream.writeByte((byte) health);
	}

	/**
	 * Set header to a new header object. 
	 */
	@Override
	public void setHeader(final PacketHeaderV12x aHeader) {
		// The object is stored as given, so it shares state with the caller.
		header = aHeader;
	}

	/**
	 * Get the packet header object. 
	 */
	@Override
	public PacketHeaderV12x getHeader() {
		return header;
	}

	/**
	 * Equality method for comparing two objects. 
	 */
	@Override
	public boolean equals(final Object aObj) {
		boolean ret = false;

		if (aObj instanceof PacketBlockHealthV12x) {
			final PacketBlockHealthV12x casted = (PacketBlockHealthV12x) aObj;

			ret = header.equals(casted.header);
			// health is compared only when the headers match.
			ret = ret && health == casted.health;
		}

		return ret;
	}

	/**
	 * Get a hash code from the current object.
	 */
	@Override
	public int hashCode() {
		// XOR of the header hash and the health value; equal packets hash equal.
		return header.hashCode() ^ Integer.valueOf(health).hashCode();
	}

	/** Debugging method creating a string representation of the object. */
	@Override
	public String toString() {
		return "PacketBlockHealth( " + header.toString() + "ENUM[ " + health + " ] )";
	}
}
