package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Response carrying the audio type.
 */
public class PacketAudioTypeResponse2 extends Packet3 {
	public PacketHeader3 header = new PacketHeader3();

	/** The audio type value. */
	public int audioType = 1;

	public PacketAudioTypeResponse2() {
		header.type = 65;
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
		audioType = aStream.readByte() & 0xFF;
	}

	/**
	 * Write packet members to stream.
	 */
	@Override
	public void write(final LittleEndianOutputStream2 aStream) throws IOException {
		header.write(aStream);
		aStream.writeByte((byte) audioType);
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

		if (aObj instanceof PacketAudioTypeResponse2) {
			final PacketAudioTypeResponse2 casted = (PacketAudioTypeResponse2) aObj;

			ret = header.equals(casted.header);
			ret = ret && audioType == casted.audioType;
		}

		return ret;
	}

	/**
	 * Get a hash code from the current object.
	 */
	@Override
	public int hashCode() {
		return header.hashCode() ^ Integer.valueOf(audioType).hashCode();
	}

	/** Debugging method creating a string representation of the object. */
	@Override
	public String toString() {
		return "PacketAudioTypeResponse( " + header.toString() + "ENUM[ " + audioType + " ] )";
	}
}
