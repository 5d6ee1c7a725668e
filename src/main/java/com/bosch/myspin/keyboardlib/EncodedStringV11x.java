/*
 * A length-prefixed text field of a wire packet, kept as an encoding code, a 16-bit byte count and
 * a byte buffer. setText encodes a Java string and sets the count; read and write move the three
 * fields in that order through little-endian streams; getText decodes back using the stored
 * encoding.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * String data type.
 */
public class EncodedStringV11x {
	/** The encoding of data: 1 for UTF-8, 2 for ISO-8859-1. */
	public int         encoding = 1;
	/** The length of data */
	public UInt16V11x     length   = new UInt16V11x();
	/** The bytes of data */
	public byte[]      data     = null;
	
	/**
	 * Create an empty EncodedString.
	 */
	public EncodedStringV11x() {
		// An empty string starts as UTF-8 with length 0 and no buffer, so write emits only the
		// encoding and length and getText returns null.
		encoding = 1;
		length = new UInt16V11x();
		data = null;
	}
	
	/**
	 * Create an EncodedString from the string passed.
	 * @param s The string to encode.
	 */
	public EncodedStringV11x(String s) {
		// length is created before setText, which sets its value; encoding is left to setText, and
		// a null s makes setText throw a NullPointerException.
		length = new UInt16V11x();
		setText(s);
	}
	
	/**
	 * @return the size of the structure in bytes.
	 */
	public int size() {
		// One encoding byte, two length bytes, then the data bytes: "abc" as UTF-8 gives 1 + 2 + 3
		// = 6.
		return 1 + 2 + 1 * length.getValue();
	}

	/**
	 * Read a string from a LittleEndianInputStream.
	 * @param is The input stream to read from.
	 * @throws IOException on error.
	 */
	public void read(LittleEndianInputStream is) throws IOException {
		// The encoding byte is read unsigned, 0..255.
		encoding = is.readByte() & 0xff;
		length.read(is);
		// A buffer at least as long as length is reused, so data may be longer than length.
		// Length, not data.length, bounds the text.
		if (data == null || data.length < length.getValue()) {
  		  data = new byte[length.getValue()];
  		}
		is.readFully(data, 0, length.getValue());
	}

	/**
	 * Write the string to a LittleEndianOutputStream.
	 * @param os The output stream to write to.
	 * @throws IOException on error.
	 */
	public void write(LittleEndianOutputStream os) throws IOException {
		// The cast keeps only the low 8 bits of encoding, which read restores as 0..255.
		os.writeByte((byte)encoding);
		length.write(os);
		if (data != null) {
		  // Exactly length bytes are written, not data.length.
		  os.write(data, 0, length.getValue());
		}
	}
	
	/**
	 * Set the text, encoded as UTF-8 or, as a fallback, ISO-8859-1.
	 * @param s String to convert.
	 */
	public void setText(String s) {
	  // An empty string leaves data untouched and only sets length to 0, so write and getText
	  // ignore any earlier bytes.
	  if (s.length()>0) {
        try {
	      data = s.getBytes("UTF-8");
          encoding = 1;
        } 
        catch (UnsupportedEncodingException e) {
          try {
            data = s.getBytes("ISO-8859-1");
            encoding = 2;
          } 
          catch (UnsupportedEncodingException e2) {
            throw new RuntimeException("Encoding is not supported.");
          }
        }
        // Length counts encoded bytes, not characters: "é" in UTF-8 is 2 bytes. The text must
        // encode to at most 65535 bytes to fit the 16-bit field.
        length.setValue(data.length);
     } else {
        encoding = 1;
        length.setValue(0);
     }
    }
	
	/**
	 * Convert the bytes of data to a String.
	 * @return String converted from byte array.
	 * @throws RuntimeException if the encoding is not supported.
	 */
	public String getText() {
	  String s = null;
	  // With no data ever set or read, the result is null, even after setText("").
	  if (data == null) {
	    return s;
	  }
	  try {
	    switch (encoding) 
	    {
	    case 1:
	    	// Malformed bytes do not throw here; String replaces them with the charset's
	    	// replacement character.
	    	s = new String(data,0,length.getValue(),"UTF-8");
	        break;
	    case 2:
            s = new String(data,0,length.getValue(),"ISO-8859-1");
	        break;
	    default:
	      // An unknown encoding yields a message string rather than an exception.
	      s = "Encoding "+encoding+" is not supported.";
	      break;
	    }
	  } catch (UnsupportedEncodingException e) {
	    throw new RuntimeException("Encoding "+encoding+" is not supported.");
	  }
	  return s;
	}
  
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof EncodedStringV11x) {
			EncodedStringV11x so = (EncodedStringV11x)obj;
			// Encoding and length must both match before the byte loop runs, so the loop compares
			// prefixes of equal length.
			result = (encoding == so.encoding) &&
				     length.equals(so.length);
			// Only the first length bytes are compared, so extra buffer capacity does not matter.
			for (int i = 0; i < length.getValue() && result; i++) {
				result = result && data[i] == so.data[i];
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// Starts from the encoding and length hashes, then folds in the first length bytes with
		// the 31 multiplier; bytes beyond length are ignored, matching equals.
		int h = Integer.valueOf(encoding).hashCode() ^ length.hashCode();
		for (int i = 0; data != null && i < length.getValue(); i++) {
			h = 31 * h + data[i];
		}
		return h;
	}
	
	@Override
	public String toString() {
		// Shows the decoded text, which is null for a string never given data.
		return "String ( " + getText() + " )";
	}  
}
