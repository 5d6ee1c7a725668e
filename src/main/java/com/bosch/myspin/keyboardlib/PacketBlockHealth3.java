package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/** Packet carrying the client health as a state value. */
public class PacketBlockHealth3 extends Packet3 {
	public PacketHeader3 header = new PacketHeader3();

	public int health = 0;

	public PacketBlockHealth3() {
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
	public void read(final LittleEndianInputStream2 aStream) throws IOException {
		header.read(aStream);
		health = aStream.readByte() & 0xFF;
	}

	/**
	 * Write packet members to stream.
	 */
	@Override
	public void write(final LittleEndianOutputStream2 aStream) throws IOException {
		header.write(aStream);
		aStream.writeByte((byte) health);
	}

	/**
	 * Set header to a new header object. 
	 */
	@Override
	public void setHeader(final PacketHeader3 aHeader) {
		header = aHeader;
	}

	/**
	 * Get the packet header object. 
	 */
	@Override
	public PacketHeader3 getHeader() {
		return header;
	}

	/**
	 * Equality method for comparing two objects. 
	 */
	@Override
	public boolean equals(final Object aObj) {
		boolean ret = false;

		if (aObj instanceof PacketBlockHealth3) {
			final PacketBlockHealth3 casted = (PacketBlockHealth3) aObj;

			ret = header.equals(casted.header);
			ret = ret && health == casted.health;
		}

		return ret;
	}

	/**
	 * Get a hash code from the current object.
	 */
	@Override
	public int hashCode() {
		return header.hashCode() ^ Integer.valueOf(health).hashCode();
	}

	/** Debugging method creating a string representation of the object. */
	@Override
	public String toString() {
		return "PacketBlockHealth( " + header.toString() + "ENUM[ " + health + " ] )";
	}
}
