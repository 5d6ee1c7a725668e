/*
 * Serializes the block-status message for the V12x streams: the V12x header, then one unsigned
 * status byte. read and write follow the same order, and getSize counts the header plus one byte
 * to match. equals and hashCode both use the header and the status. The header object is shared by
 * reference through setHeader and getHeader, so changes made through either reach this packet.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet carrying the current client application state.
 */
public class PacketBlockStatusV12x extends PacketV12x {
	public PacketHeaderV12x header = new PacketHeaderV12x();

	/** The client application state value. */
	public int status = 0;

	public PacketBlockStatusV12x() {
		// Uses type 40, the same number as the V11x block-status packet, but with the V12x header
		// and stream classes.
		header.type = 40;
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
		// readByte yields a signed value; masking maps, for example, -16 to 240, so status always
		// lands in 0..255.
		status = aStream.readByte() & 0xFF;
	}

	/**
	 * Write packet members to stream.
	 */
	@Override
	public void write(final LittleEndianOutputStreamV12x aStream) throws IOException {
		header.write(aStream);
		// The cast keeps only the low eight bits, so a status of 256 is sent as 0 and reads back
		// as 0.
		aStream.writeByte((byte) status);
	}

	/**
	 * Set header to a new header object. 
	 */
	@Override
	public void setHeader(final PacketHeaderV12x aHeader) {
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

		if (aObj instanceof PacketBlockStatusV12x) {
			final PacketBlockStatusV12x casted = (PacketBlockStatusV12x) aObj;

			// The header takes part in equality, so the same status under different headers
			// compares unequal.
			ret = header.equals(casted.header);
			ret = ret && status == casted.status;
		}

		return ret;
	}

	/**
	 * Get a hash code from the current object.
	 */
	@Override
	public int hashCode() {
		// XOR of the header hash and the status; the two fields are the same ones that equals
		// checks.
		return header.hashCode() ^ Integer.valueOf(status).hashCode();
	}

	/** Debugging method creating a string representation of the object. */
	@Override
	public String toString() {
		// The debug label drops the version suffix that the class name carries.
		return "PacketBlockStatus( " + header.toString() + "ENUM[ " + status + " ] )";
	}
}
