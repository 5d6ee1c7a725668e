/*
 * Reads and writes a one-byte count followed by that many one-byte key codes through the
 * LittleEndian stream classes. Equality and hashing look only at the count and those keys.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Represents a list of softkeys.
 */
public class SoftkeyListV11x {
	/** The header field contains the number of following softkeys in one octet. */
	public UInt8V11x		header  = new UInt8V11x();
	/** The keys array contains a list of softkeys, every key is determined by a byte. */
	public int[]		keys    = null; 

 /**
   * @return the size of the structure in bytes.
   */
  public int size() {
    // One header byte plus one byte per key: a header of 5 gives 1 + 5 = 6 bytes.
    return 1 + 1 * header.getValue();
  }

  /**
   * Read an instance from a LittleEndianInputStream.
   * @param is The input stream to read from.
   * @throws IOException on error.
   */
  public void read(LittleEndianInputStream is) throws IOException {
  	int i = 0;
  	// The header is read first because its value sizes the array and bounds the loop below.
  	header.read(is);
  	// The array is reused when long enough, so it may be longer than the header value. Only the
  	// first header.getValue() entries are meaningful.
  	if (keys == null || keys.length < header.getValue()) {
  		keys = new int[header.getValue()];
  	}
  	for (i = 0; i < header.getValue(); i++) {
  	  // Masking keeps each key in 0..255 instead of a negative byte value.
  	  keys[i] = is.readByte() & 0xff;
  	} 
  }
  
  /**
   * Write the instance to a LittleEndianOutputStream.
   * @param os The output stream to write to.
   * @throws IOException on error.
   */
  public void write(LittleEndianOutputStream os) throws IOException {
  	int i = 0;
  	// The count written comes from header, not from keys.length, so header must be set to match
  	// the keys before writing.
  	header.write(os);
  	// Only the first header.getValue() keys are written, so keys must hold at least that many
  	// entries.
  	for (i = 0; i < header.getValue(); i++) {
  	  os.writeByte(keys[i]);
  	}
  }
  
  @Override
  public boolean equals(Object obj) {
  	boolean result = false;
  	if (obj instanceof SoftkeyListV11x) {
  	  SoftkeyListV11x sobj = (SoftkeyListV11x)obj;
  	  // Keys are compared only after the headers are found equal, so both arrays are read up to
  	  // the same count.
  	  result = header.equals(sobj.header);
  	  // Only the first header.getValue() keys are compared, so leftover slots do not affect
  	  // equality.
  	  for (int i = 0; i < header.getValue() && result; i++) {
  	  	result = result && keys[i] == sobj.keys[i];
  	  }
  	}
  	return result;
  }
  
  @Override
  public int hashCode() {
    int result = header.hashCode();
    // Mirrors equals: only the first header.getValue() keys feed the hash, so equal lists hash
    // alike. Header 2 with keys {7, 9} gives 31 * (31 * h + 7) + 9.
    for (int i = 0; keys != null && i < header.getValue(); i++) {
      result = 31 * result + keys[i];
    }
    return result;
  }
  
  @Override
  public String toString() {
    return "SoftkeyList ( " + header.toString() + " )";  
  }
}
