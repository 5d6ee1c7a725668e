package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Represents a structure defining a WGS-84 position.
 */
public class WGSPosition {
	/** Latitude expressed in WGS-84. */
	public Decimal latitude  = new Decimal();
	/** Longitude expressed in WGS-84. */
	public Decimal longitude = new Decimal();

	/**
	 * @return the size of the structure in bytes.
	 */
	public int size() {
		// Each field reports its own size, so the total can vary.
		return latitude.getSize() + longitude.getSize();
	}

	/**
	 * Read a WGSPosition from a LittleEndianInputStream.
	 * @param is The input stream to read from.
	 * @throws IOException on error.
	 */
	public void read(LittleEndianInputStream is) throws IOException {
		// Latitude precedes longitude on the wire, and write uses the same order.
		latitude.read(is);
		longitude.read(is);
	}

	/**
	 * Write this WGSPosition to a LittleEndianOutputStream.
	 * @param os The output stream to write to.
	 * @throws IOException on error.
	 */
	public void write(LittleEndianOutputStream os) throws IOException {
		latitude.write(os);
		longitude.write(os);
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof WGSPosition) {
			WGSPosition wgs = (WGSPosition)obj;
			// Both coordinates must match.
			result = latitude.equals(wgs.latitude) && longitude.equals(wgs.longitude);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return latitude.hashCode() ^ longitude.hashCode();
	}

	@Override
	public String toString() {
		return ( "WGSPosition ( " + latitude.toString() + longitude.toString() + " )" );
	}  
}
