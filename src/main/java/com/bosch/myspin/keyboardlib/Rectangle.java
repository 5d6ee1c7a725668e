package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * The Rectangle structure.
 */

public class Rectangle {
	/**
	 * Each edge is an unsigned 16-bit field. They go on the wire in the order left, top, right,
	 * bottom.
	 */
	public UInt16V11x left   = new UInt16V11x();
	public UInt16V11x top    = new UInt16V11x();
	public UInt16V11x right  = new UInt16V11x();
	public UInt16V11x bottom = new UInt16V11x();
	
	/**
	 * @return the size of the structure in bytes.
	 */
	public int size() {
		// There are four UInt16 fields of two bytes each, so 4 * 2 = 8.
		return 8;
	}

	/**
	 * Read a Rectangle from a LittleEndianInputStream.
	 * @param is The input stream to read from.
	 * @throws IOException on error.
	 */
	public void read(LittleEndianInputStream is) throws IOException {
		// The order of these reads is the wire layout and must match write.
		left.read(is); 
		top.read(is); 
		right.read(is); 
		bottom.read(is); 
	}

	/**
	 * Write this Rectangle to a LittleEndianOutputStream.
	 * @param os The output stream to write to.
	 * @throws IOException on error.
	 */
	public void write(LittleEndianOutputStream os) throws IOException {
		// The write order must match read.
		left.write(os); 
		top.write(os); 
		right.write(os); 
		bottom.write(os); 
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof Rectangle) {
			Rectangle r = (Rectangle)obj;
			result = left.equals(r.left) && 
			         top.equals(r.top) && 
			         right.equals(r.right) && 
			         bottom.equals(r.bottom);
		}
		return result;
	}
  
	@Override
	public int hashCode() {
		return left.hashCode() ^ top.hashCode() ^ right.hashCode() ^ bottom.hashCode();
	}
	
	@Override
	public String toString() {
		return ( "Rectangle ( " + 
			     left.toString() + top.toString() + right.toString() + 
			     bottom.toString() + " )" );
	}
}
