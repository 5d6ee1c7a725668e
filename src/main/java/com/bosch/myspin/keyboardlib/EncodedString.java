package com.bosch.myspin.keyboardlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * This class represents the EncodedString structure.<br />
 * The three fields <b>encoding</b>, <b>size</b> and <b>data</b> are the fields of the structure.<br />
 * Use the following methods to work with the structure:
 * <ul>
 * <li>{@link #getSize()} - to get the size of the structure</li>
 * <li>{@link #read(DataInputStream)} - to read the structure from the input stream</li>
 * <li>{@link #write(DataOutputStream)} - to write the structure to the output stream</li>
 * <li>{@link #setText(String)} - to set the text of the string</li>
 * <li>{@link #getText()} - to read the text of the string</li>
 * </ul>
 */
public class EncodedString {
    /** Encoding used for the string */
    public int encoding = 1;
    /** Length of the string in bytes */
    public UInt16 length = new UInt16();
    /** Data of the string */
    public byte[] data = null;

    /** Default constructor */
    public EncodedString() {
        // do nothing
    }

    /**
     * Constructor that takes a string and sets the according encoding flag and size.
     * @param text Text to encode into this EncodedString
     */
    public EncodedString(String text) {
        setText(text);
    }

    /**
     * Get the size of this structure in bytes.
     * @return The size of the structure in bytes
     */
    public int getSize() {
        // Three fixed bytes: one encoding byte plus the two-byte length. A 5-byte string gives 5 +
        // 3 = 8.
        return (length.getValue() * 1) + 3;
    }

    /**
     * Read this structure from the given DataInputStream.
     * @param dis The DataInputStream to read from
     * @throws IOException If an error occurs
     */
    public void read(DataInputStream dis) throws IOException {
        // Encoding is the first byte on the wire and is read unsigned, so it lies in 0..255.
        encoding = dis.readByte() & 0xff;
        length.read(dis);
        // The buffer is reused when it is large enough, so data.length may exceed length; getText
        // and equals use length, not data.length.
        if (data == null || data.length < length.getValue()) {
            data = new byte[length.getValue()];
        }
        dis.readFully(data, 0, length.getValue());
    }

    /**
     * Write this structure to the given DataOutputStream.
     * @param dos The DataOutputStream to write to
     * @throws IOException If an error occurs
     */
    public void write(DataOutputStream dos) throws IOException {
        dos.writeByte((byte) encoding);
        length.write(dos);
        // With data null, only the encoding byte and the length are written.
        if (data != null) {
            dos.write(data, 0, length.getValue());
        }
    }

    /**
     * Set the text of this EncodedString using UTF-8 as a default encoding.
     * If UTF-8 is not supported ISO-8859-1 is used instead. If neither of the two encodings is supported
     * a RuntimeException is thrown.
     * @param text Text to set
     */
    public void setText(String text) {
        // An empty text leaves data untouched and sets length to 0, so getText returns null if
        // data was never set.
        if (text.length() > 0) {
            try {
                data = text.getBytes("UTF-8");
                // Encoding 1 marks UTF-8 and 2 marks ISO-8859-1; getText maps the same numbers
                // back to those charsets.
                encoding = 1;
            } catch (UnsupportedEncodingException e) {
                try {
                    data = text.getBytes("ISO-8859-1");
                    encoding = 2;
                } catch (UnsupportedEncodingException eLatin1) {
                    throw new RuntimeException("Encoding is not supported.");
                }
            }
            // The length is the encoded byte count, not text.length(). For example, "ü" is one
            // char but two UTF-8 bytes.
            length.setValue((short) data.length);
        } else {
            encoding = 1;
            length.setValue(0);
        }
    }

    /**
     * Get the text of this EncodedString.
     * @return The text of the EncodedString
     */
    public String getText() {
        if (data == null) {
            return null;
        }
        try {
            // Only the first length bytes are decoded, so extra capacity left from an earlier read
            // is ignored.
            switch (encoding) {
                case 1:
                    return new String(data, 0, length.getValue(), "UTF-8");
                case 2:
                    return new String(data, 0, length.getValue(), "ISO-8859-1");
                default:
                    // An unknown encoding value yields a message string instead of an exception.
                    return "Encoding " + encoding + " is not supported.";
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding " + encoding + " is not supported.");
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof EncodedString) {
            EncodedString other = (EncodedString) obj;
            equal = encoding == other.encoding;
            equal = equal && length.equals(other.length);
            // Only the first length bytes are compared, so differing spare capacity does not
            // affect equality.
            for (int i = 0; i < length.getValue() && equal; i ++) {
                if (equal && data[i] == other.data[i]) {
                    equal = true;
                } else {
                    equal = false;
                }
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        int hash = Integer.valueOf(encoding).hashCode() ^ length.hashCode();
        if (data != null) {
            for (int i = 0; i < length.getValue(); i ++) {
                hash = 31 * hash + data[i];
            }
        }
        return hash;
    }

    @Override
    public String toString() {
        return "String ( " + getText() + " )";
    }
}
