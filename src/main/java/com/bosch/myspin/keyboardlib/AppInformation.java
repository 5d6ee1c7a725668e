package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Represents a application information.
 */
public class AppInformation {
	/** It is the identifier of the application. */
	public EncodedStringV12x identifier = new EncodedStringV12x();
	/** It is the name of the application. */ 
	public EncodedStringV12x name       = new EncodedStringV12x();
	/** A count field, written as four bytes. */
	public CountField     count      = new CountField();
	/** It is the title of the application. */
	public EncodedStringV12x title      = new EncodedStringV12x();
	/** It is the vendor of the application. */
	public EncodedStringV12x vendor     = new EncodedStringV12x();
	/** It is a list of categories of the application. */
	public CategoryList   iconInfo   = new CategoryList();
	/** The application state. */
	public int            state      = 0;
	/** The priority of the application. */
	public int            priority   = 0;
	/** Three reserved bytes. */
	public byte[]         extra      = null;
	
	/**
	 * @return the size of the structure in bytes.
	 */
	public int size() {
		// The four strings and the category list vary in size. The fixed parts are 4 bytes for
		// count, 2 for state and priority, and 3 reserved bytes.
		return (identifier.size() + name.size() + 4 + title.size() + vendor.size() + iconInfo.getSize() + 2 + 3);
	}

	/**
	 * Read application information from a LittleEndianInputStream.
	 * @param is The input stream to read from.
	 * @throws IOException on error.
	 */
	public void read(LittleEndianInputStreamV12x is) throws IOException {
		// The field order is the wire layout and must match write exactly.
		identifier.read(is); 
		name.read(is); 
		count.read(is); 
		title.read(is); 
		vendor.read(is);
		iconInfo.read(is);		
		// State and priority take one unsigned byte each, 0..255.
		state = is.readByte() & 0xff;
		priority = is.readByte() & 0xff;		
		// An existing buffer of at least three bytes is reused.
		if (extra == null || extra.length < 3) extra = new byte[3];
		is.read(extra, 0, 3);
	}

	/**
	 * Write this application information to a LittleEndianOutputStream.
	 * @param os The output stream to write to.
	 * @throws IOException on error.
	 */
	public void write(LittleEndianOutputStreamV12x os) throws IOException {
		identifier.write(os); 
		name.write(os); 
		count.write(os); 
		title.write(os); 
		vendor.write(os); 
		iconInfo.write(os);	
		// The casts keep only the low 8 bits of state and priority.
		os.writeByte((byte) state);	
		os.writeByte((byte) priority);
		// The reserved bytes are written as zeros when extra is not set. It must otherwise hold at
		// least three bytes.
		if (extra != null) os.write(extra, 0, 3);
		else os.write(new byte[3], 0, 3);
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof AppInformation) {
			AppInformation a = (AppInformation)obj;
			result = identifier.equals(a.identifier) && name.equals(a.name) && count.equals(a.count) &&
			title.equals(a.title) && vendor.equals(a.vendor) && iconInfo.equals(a.iconInfo) &&
			state == a.state && priority == a.priority;
			// Only the first three reserved bytes are compared.
			for (int i = 0; i < 3 && result; i++) {
				result = result && reservedByte(extra, i) == reservedByte(a.extra, i);
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return ( identifier.hashCode() ^ name.hashCode() ^ count.hashCode() ^ 
				 title.hashCode() ^ vendor.hashCode() ^ iconInfo.hashCode() ^ 
				 Integer.valueOf(state).hashCode() ^ Integer.valueOf(priority).hashCode() ^
				 ((reservedByte(extra, 0) & 0xff) | (reservedByte(extra, 1) & 0xff) << 8 | (reservedByte(extra, 2) & 0xff) << 16) );
	}

	private static byte reservedByte(byte[] b, int i) {
		return b == null ? 0 : b[i];
	}
	
	@Override
	public String toString() {
		return ( "AppInformation ( " + identifier.toString() + name.toString() + count.toString() + title.toString() + 
				 vendor.toString() + iconInfo.toString() + 
				 "ENUM[ " + state + " ]" + "ENUM[ " + priority + " ]" +
				 " )" );
	}
}
