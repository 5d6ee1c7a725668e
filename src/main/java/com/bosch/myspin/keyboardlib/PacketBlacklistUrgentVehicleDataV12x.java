/*
 * Packet type 56: a header followed by the vehicleData CountField. read and write go in the same
 * order, and getSize counts the header plus a fixed four bytes for the field.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Packet carrying the blacklisted urgent vehicle data.
 */
public class PacketBlacklistUrgentVehicleDataV12x extends PacketV12x {
	public PacketHeaderV12x header = new PacketHeaderV12x();

	/**
	 * Read and written through its own read and write, right after the header.
	 */
	public CountField vehicleData = new CountField();

	public PacketBlacklistUrgentVehicleDataV12x() {
		// The type id is set only here; a header passed to setHeader brings its own type.
		header.type = 56;
	}

	/**
	 * Get the size of the current object.
	 * 
	 * size() = header.getSize() + 4 bytes for vehicleData
	 */
	@Override
	public int getSize() {
		// The four bytes are fixed, whatever vehicleData holds.
		return header.getSize() + 4;
	}

	/**
	 * Read packet members from stream.
	 */
	@Override
	public void read(final LittleEndianInputStreamV12x aStream) throws IOException {
		header.read(aStream);
		// Must follow the header, matching the order in write.
		vehicleData.read(aStream);
	}

	/**
	 * Write packet members to stream.
	 */
	@Override
	public void write(final LittleEndianOutputStreamV12x aStream) throws IOException {
		header.write(aStream);
		vehicleData.write(aStream);
	}

	/**
	 * Set header to a new header object. 
	 */
	@Override
	public void setHeader(final PacketHeaderV12x aHeader) {
		// The object is stored as given, not copied.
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

		if (aObj instanceof PacketBlacklistUrgentVehicleDataV12x) {
			final PacketBlacklistUrgentVehicleDataV12x casted = (PacketBlacklistUrgentVehicleDataV12x) aObj;

			ret = header.equals(casted.header);
			// vehicleData is compared only when the headers already match.
			ret = ret && vehicleData.equals(casted.vehicleData);
		}

		return ret;
	}

	/**
	 * Get a hash code from the current object.
	 */
	@Override
	public int hashCode() {
		// XOR of both member hashes, so packets equal by equals hash equal.
		return header.hashCode() ^ vehicleData.hashCode();
	}

	/** Debugging method creating a string representation of the object. */
	@Override
	public String toString() {
		return "PacketBlacklistUrgentVehicleData( " + header.toString() + vehicleData.toString() + " )";
	}
}
