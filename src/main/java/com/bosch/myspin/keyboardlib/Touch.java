package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Represents the touch structure.
 */
public class Touch {
	/** The phase of the touch */
	public int  phase     = 1;
	/** The x-position of the touch */
	public UInt16V11x positionX = new UInt16V11x();
	/** The y-position of the touch */
	public UInt16V11x positionY = new UInt16V11x();
	/** The timestamp of the touch */
	public UInt32V11x timestamp = new UInt32V11x();

	/**
	 * @return the size of the structure in bytes.
	 */
	public int size() {
		// A phase byte, two 2-byte positions and a 4-byte timestamp: 1 + 2 + 2 + 4 = 9.
		return 1 + 2 + 2 + 4;
	}

	/**
	 * Read a touch from a LittleEndianInputStream.
	 * @param is The input stream to read from.
	 * @throws IOException on error.
	 */
	public void read(LittleEndianInputStream is) throws IOException {
		// The phase is read unsigned, 0..255. The field order here must match write.
		phase = is.readByte() & 0xff;
		positionX.read(is);
		positionY.read(is);
		timestamp.read(is);
	}

	/**
	 * Write this touch to a LittleEndianOutputStream.
	 * @param os The output stream to write to.
	 * @throws IOException on error.
	 */
	public void write(LittleEndianOutputStream os) throws IOException {
		// The cast keeps only the low 8 bits, so phase values above 255 do not round-trip.
		os.writeByte((byte)phase);
		positionX.write(os);
		positionY.write(os);
		timestamp.write(os);
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof Touch) {
			Touch t = (Touch)obj;
			result = phase == t.phase &&
				     positionX.equals(t.positionX) && positionY.equals(t.positionY) &&
			         timestamp.equals(t.timestamp);
		}
		return result;
	}

	@Override
	public int hashCode() {
		return Integer.valueOf(phase).hashCode() ^ positionX.hashCode() ^ positionY.hashCode() ^ timestamp.hashCode();
	}

	@Override
	public String toString() {
		return ( "Touch ( ENUM[ " + phase + " ]" + 
				 positionX.toString() + positionY.toString() + timestamp.toString() +
				 " )" );
	}  
}
