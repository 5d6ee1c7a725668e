/*
 * Converts between a Java string and a wire text field kept in three public fields. setText and
 * the String constructor fill them for sending; read fills them from a stream, keeping the buffer
 * when it is large enough; write, size, equals, hashCode and getText all take the count from
 * length.getSize() and touch only that many bytes.
 */
package com.bosch.myspin.keyboardlib;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * On the wire: an encoding byte, a 16-bit length, then length bytes. setText and getText map
 * encoding 1 to UTF-8 and 2 to ISO-8859-1.
 */
public class EncodedStringV12x
{
    /**
     * Code of the charset the bytes are in; setText sets 1 or 2, while read may bring any value
     * 0..255.
     */
    public int encoding;
    /**
     * Byte count of the text; setText sets its value field directly and every other method reads
     * it through getSize().
     */
    public PacketByteBuffer length;
    public byte[] bytes;

    public EncodedStringV12x()
    {
        this.encoding = 1;
        this.length = new PacketByteBuffer();
        this.bytes = null;
    }

    public EncodedStringV12x(String text)
    {
        this.length = new PacketByteBuffer();
        // length must exist before this call, because setText writes its value.
        this.setText(text);
    }

    // encoding byte, 16-bit length, then the encoded bytes
    public int size() {
        // With a count of 3 the total is 1 + 2 + 3 = 6.
        int size = 0;
        size += 1;
        size += 2;
        size += this.length.getSize() * 1;
        return size;
    }

    public void read(LittleEndianInputStreamV12x reader) throws IOException
    {
        this.encoding = reader.readByte() & 0xFF;
        this.length.read(reader);
        int size = this.length.getSize();
        // A negative count stops the read before any buffer is made.
        if (size < 0) {
            throw new IOException("Invalid string length: " + size);
        }
        // The buffer is reused when large enough, so bytes.length can exceed the string length.
        // Always use length.getSize() as the end.
        if (this.bytes == null || this.bytes.length < size) {
            this.bytes = new byte[size];
        }
        int offset = 0;
        while (offset < size) {
            // read may return fewer bytes than asked for, so the loop continues until size bytes
            // have arrived.
            int count = reader.read(this.bytes, offset, size - offset);
            // A negative count from read means the stream ended; stopping before size bytes would
            // leave the field half-filled, so an EOFException is thrown.
            if (count < 0) {
                throw new EOFException("Unexpected end of stream while reading string.");
            }
            offset += count;
        }
    }

    public void write(LittleEndianOutputStreamV12x writer) throws IOException
    {
        // The cast keeps the low 8 bits of encoding, which read turns back into 0..255.
        writer.writeByte((byte) this.encoding);
        this.length.write(writer);
        // With no bytes set, only the encoding and length are written. length must then be 0 for
        // the output to match size().
        if (this.bytes != null) {
            writer.write(this.bytes, 0, this.length.getSize());
        }
    }

    public void setText(String text) {
        if (text.length() > 0) {
            try {
                // Length counts encoded bytes: "é" is 1 character but 2 UTF-8 bytes.
                this.bytes = text.getBytes("UTF-8");
                this.encoding = 1;
            } catch (UnsupportedEncodingException e) {
                try {
                    this.bytes = text.getBytes("ISO-8859-1");
                    this.encoding = 2;
                } catch (UnsupportedEncodingException ex) {
                    throw new RuntimeException("Encoding is not supported.");
                }
            }
            // The cast keeps only the low 16 bits of the byte count.
            this.length.value = (short) this.bytes.length;
        } else {
            // Empty text sets length to 0 but leaves any earlier bytes array in place. Only length
            // marks the string as empty.
            this.encoding = 1;
            this.length.value = 0;
        }
    }

    public String getText() {
        String text = null;
        // With no buffer, null is returned whatever encoding or length say.
        if (this.bytes != null) {
            try {
                switch (this.encoding) {
                    case 1:
                        // Malformed bytes are replaced by the charset's replacement character
                        // rather than throwing.
                        text = new String(this.bytes, 0, this.length.getSize(), "UTF-8");
                        break;

                    case 2:
                        text = new String(this.bytes, 0, this.length.getSize(), "ISO-8859-1");
                        break;

                    default:
                        // An unknown encoding returns a message string instead of throwing.
                        text = "Encoding " + Integer.toString(this.encoding) + " is not supported.";
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("Encoding " + Integer.toString(this.encoding) + " is not supported.");
            }
        }
        return text;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean retVal = false;
        if (obj instanceof EncodedStringV12x) {
            retVal = true;
            EncodedStringV12x other = (EncodedStringV12x) obj;
            // Encoding and length are checked first; the byte loop then only keeps comparing while
            // retVal is still true.
            retVal = retVal && this.encoding == other.encoding;
            retVal = retVal && this.length.equals(other.length);
            // Only the first length bytes are compared, so stale bytes at the end of the buffer do
            // not affect equality.
            for (int i = 0; i < this.length.getSize(); ++i) {
                if (retVal) {
                    retVal &= (this.bytes[i] == other.bytes[i]);
                }
            }
        }
        return retVal;
    }

    @Override
    public int hashCode()
    {
        // Folds the first length bytes with the 31 multiplier, then XORs in the encoding and
        // length hashes, so bytes past length never change the result, matching equals.
        int h = 0;
        for (int i = 0; this.bytes != null && i < this.length.getSize(); ++i) {
            h = 31 * h + this.bytes[i];
        }
        return ((Integer) this.encoding).hashCode() ^
               this.length.hashCode() ^
               h;
    }

    @Override
    public String toString()
    {
        // Shows the decoded text; a field that never had a buffer prints null.
        return "String ( " + this.getText() + " )";
    }
}
