/*
 * Carries a major.minor.build version triple as three 16-bit fields on the V11x little-endian
 * streams. read and write move the fields one after another through the fields' own read and
 * write. equals, hashCode and toString are all built from those same three fields.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Represents a version data structure.
 */
public class VersionV11x {
	/**
	 * Major denotes the major version number
	 */
	public UInt16V11x major  = new UInt16V11x();
	/**
	 * Minor the minor version number
	 */
	public UInt16V11x minor  = new UInt16V11x();
	/**
	 * Build denotes the build revision number
	 */
	public UInt16V11x build  = new UInt16V11x();

	/**
	 * @return the size of the structure in bytes.
	 */
	public int size() {
		// Three two-byte fields: 2 + 2 + 2 = 6.
		return 2 + 2 + 2;
	}

	/**
	 * Read an instance from a LittleEndianInputStream.
	 * @param is The input stream to read from.
	 * @throws IOException on error.
	 */
	public void read(LittleEndianInputStream is) throws IOException {
		// The order major, minor, build is the wire layout and must match write.
		major.read(is); 
		minor.read(is); 
		build.read(is); 
	}

	/**
	 * Write the instance to a LittleEndianOutputStream.
	 * @param os The output stream to write to.
	 * @throws IOException on error.
	 */
	public void write(LittleEndianOutputStream os) throws IOException {
		major.write(os); 
		minor.write(os); 
		build.write(os); 
	}

	@Override
	public boolean equals(Object obj) {
		// Anything that is not a VersionV11x, null included, compares unequal.
		boolean result = false;
		if (obj instanceof VersionV11x) {
			VersionV11x ver = (VersionV11x)obj;
			// Equal only when all three fields match, each compared as its raw 16-bit value.
			result = major.equals(ver.major) && minor.equals(ver.minor) &&
				     build.equals(ver.build);
		}
		return result;
	}

	@Override
	public int hashCode() {
		// XOR of the three field hashes, so equal versions hash alike; since XOR ignores order,
		// versions whose field hashes are a permutation of each other collide, and equals still
		// tells them apart.
		return major.hashCode() ^ minor.hashCode() ^ build.hashCode();
	}

	@Override
	public String toString() {
		return ( "Version ( " + major.toString() + minor.toString() + build.toString() + " )" );
	}
}
