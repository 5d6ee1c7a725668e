/*
 * Carries an application-defined payload from client to server. The record is the V12x header, a
 * one-byte custom type, 16-bit flags, a 16-bit length, and then that many payload bytes. read
 * takes its payload size from dataLength, and write emits exactly dataLength bytes from data, so
 * dataLength is the only size that counts; data may be longer than it. equals and hashCode look
 * only at the first dataLength bytes of data. toString leaves the payload out.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Custom packet that can transmit application-specific data from the client to
 * the server.
 */
public class PacketClientCustomDataV12x extends PacketV12x {
	public PacketHeaderV12x header = new PacketHeaderV12x();

	/** Custom data type id. */
	public int customType = 1;

	/**
	 * Read and written as one little-endian short through PacketByteBuffer; getSize counts it as 2
	 * bytes.
	 */
	public PacketByteBuffer flags = new PacketByteBuffer();

	/** Length of data in bytes. */
	public PacketByteBuffer dataLength = new PacketByteBuffer();

	/** Data payload of the custom data packet. */
	public byte[] data = null;

	public PacketClientCustomDataV12x() {
		header.type = 67;
	}

	/**
	 * Get the size of the current object.
	 * 
	 * size() = header.getSize() + 1 (customType) + 2 (flags) + 2 (dataLength) +
	 * dataLength.size()*1
	 */
	@Override
	public int getSize() {
		// For example, dataLength 10 gives the header size plus 1 + 2 + 2 + 10, that is header
		// plus 15 bytes.
		return header.getSize() + 1 + 2 + 2 + dataLength.size() * 1;
	}

	/**
	 * Read packet members from stream.
	 */
	@Override
	public void read(final LittleEndianInputStreamV12x aStream) throws IOException {
		header.read(aStream);
		customType = aStream.readByte() & 0xFF;
		flags.read(aStream);
		dataLength.read(aStream);
		// An existing array is reused when it is large enough, so after reading a shorter packet
		// the bytes past dataLength are left over from before.
		if (data == null || data.length < dataLength.size()) {
			data = new byte[dataLength.size()];
		}
		// readFully fills exactly dataLength bytes into the start of the array; dataLength 0 reads
		// nothing.
		aStream.readFully(data, 0, dataLength.size());
	}

	/**
	 * Write packet members to stream.
	 */
	@Override
	public void write(final LittleEndianOutputStreamV12x aStream) throws IOException {
		header.write(aStream);
		aStream.writeByte((byte) customType);
		flags.write(aStream);
		dataLength.write(aStream);
		// With data left null the payload bytes are skipped; otherwise the first dataLength bytes
		// of data are sent.
		if (data != null) {
			aStream.write(data, 0, dataLength.size());
		}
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

		if (aObj instanceof PacketClientCustomDataV12x) {
			final PacketClientCustomDataV12x casted = (PacketClientCustomDataV12x) aObj;

			ret = header.equals(casted.header);
			ret = ret && customType == casted.customType;
			ret = ret && flags.equals(casted.flags);
			ret = ret && dataLength.equals(casted.dataLength);
			// The loop starts only when header, type, flags and length all match, and it stops at
			// the first differing byte. It compares only the first dataLength bytes, so leftover
			// bytes in a reused buffer do not matter.
			for (int i = 0; i < dataLength.size() && ret; i++) {
				if (ret && data[i] == casted.data[i]) {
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
		int dataHash = 0;
		// Bounded by dataLength, the array length and a null check, so the hash covers the same
		// leading bytes that equals compares.
		for (int i = 0; data != null && i < dataLength.size() && i < data.length; i++) {
			// Signed byte values go into a 31-based running hash, so the same bytes in another
			// order usually give a different result.
			dataHash = 31 * dataHash + data[i];
		}
		return header.hashCode() ^ Integer.valueOf(customType).hashCode() ^ flags.hashCode() ^ dataLength.hashCode()
				^ dataHash;
	}

	/** Debugging method creating a string representation of the object. */
	@Override
	public String toString() {
		// Only the header, type, flags and length are printed; the payload bytes are left out.
		return "PacketClientCustomData( " + header.toString() + "ENUM[ " + customType + " ]" + flags.toString()
				+ dataLength.toString() + " )";
	}
}
