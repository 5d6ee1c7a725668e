/*
 * Serializes the client audio packet as a fixed-length record. The record is the V12x header, a
 * timestamp, then one byte each for channel layout and flags. read and write take the same four
 * steps in order, and getSize counts 4 bytes for the timestamp plus 1 each for the two byte
 * fields. equals and hashCode cover all four members, including the header.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Audio packet sent by the client.
 */
public class PacketClientAudioV12x extends PacketV12x {
	public PacketHeaderV12x header = new PacketHeaderV12x();

	/**
	 * getSize counts this member as a fixed 4 bytes, so that figure must keep matching what
	 * CountField writes.
	 */
	public CountField timestamp = new CountField();

	/** Channel layout of audio data. */
	public int channel = 2;

	/**
	 * Kept as an int but sent as a single byte, like channel.
	 */
	public int flags = 0;

	public PacketClientAudioV12x() {
		// Type 59 is written as part of the header; setHeader replaces the whole header object,
		// type included.
		header.type = 59;
	}

	/**
	 * Get the size of the current object.
	 * 
	 * size() = header.getSize() + 4 (timestamp) + 1 (channel) + 1 (flags)
	 */
	@Override
	public int getSize() {
		return header.getSize() + 4 + 1 + 1;
	}

	/**
	 * Read packet members from stream.
	 */
	@Override
	public void read(final LittleEndianInputStreamV12x aStream) throws IOException {
		header.read(aStream);
		timestamp.read(aStream);
		// Both byte fields are masked after reading, so they stay in 0..255 even when the wire
		// byte has its top bit set.
		channel = aStream.readByte() & 0xFF;
		flags = aStream.readByte() & 0xFF;
	}

	/**
	 * Write packet members to stream.
	 */
	@Override
	public void write(final LittleEndianOutputStreamV12x aStream) throws IOException {
		header.write(aStream);
		timestamp.write(aStream);
		// Only the low eight bits go out: a channel of 258 is sent as 2.
		aStream.writeByte((byte) channel);
		aStream.writeByte((byte) flags);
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

		if (aObj instanceof PacketClientAudioV12x) {
			final PacketClientAudioV12x casted = (PacketClientAudioV12x) aObj;

			ret = header.equals(casted.header);
			ret = ret && timestamp.equals(casted.timestamp);
			ret = ret && channel == casted.channel;
			ret = ret && flags == casted.flags;
		}

		return ret;
	}

	/**
	 * Get a hash code from the current object.
	 */
	@Override
	public int hashCode() {
		// XOR over all four members, the same ones that equals compares.
		return header.hashCode() ^ timestamp.hashCode() ^ Integer.valueOf(channel).hashCode()
				^ Integer.valueOf(flags).hashCode();
	}

	/** Debugging method creating a string representation of the object. */
	@Override
	public String toString() {
		// Both byte fields print with the ENUM label, in wire order after the timestamp.
		return "PacketClientAudio( " + header.toString() + timestamp.toString() + "ENUM[ " + channel + " ]" + "ENUM[ "
				+ flags + " ] )";
	}
}
