/*
 * Extends DataInputStream, whose own reads are big-endian, with reads that treat the first byte
 * read as the least significant one.
 */
package com.bosch.myspin.keyboardlib;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Wrapper around built-in DataInputStream which adds the ability to read in
  * little-endian format.
  */
public class LittleEndianInputStreamV12x extends DataInputStream {

    private byte[] buffer = new byte[8];

    public LittleEndianInputStreamV12x(InputStream in) { super( in ); }

    /** Read a 16 bit short from stream. */
    public final short readLittleEndianShort() throws IOException {
        final int ch1 = in.read();
        final int ch2 = in.read();
        // in.read() returns -1 at end of stream, so OR-ing the results gives a negative number if
        // either byte was missing.
        if ( ( ch1 | ch2 ) < 0 ) {
            throw new EOFException();
        }

        // Example: bytes 0x34 then 0x12 give 0x1234; the cast to short keeps values above 0x7FFF
        // negative.
        return (short) ( ( ch1 << 0 ) + ( ch2 << 8 ) );
    }

    /** Read a 32 bit int from stream. */
    public final int readLittleEndianInt() throws IOException {
        final int ch1 = in.read();
        final int ch2 = in.read();
        final int ch3 = in.read();
        final int ch4 = in.read();

        if ( ( ch1 | ch2 | ch3 | ch4 ) < 0 ) {
            throw new EOFException();
        }

        return ( ch1 << 0 ) + ( ch2 << 8 ) + ( ch3 << 16 ) + ( ch4 << 24 );
    }

    /** Read a 64 bit int from stream. */
    public final long readLittleEndianLong() throws IOException {
        readFully( buffer, 0, 8 );

        // Only the top byte is left unmasked, so its sign extension sets the result's sign. The
        // other bytes are masked with 255 so a negative byte adds no stray high bits.
        return ( ( (long) buffer[7] << 56 ) + ( ( (long) buffer[6] & 255 ) << 48 )
                + ( ( (long) buffer[5] & 255 ) << 40 ) + ( ( (long) buffer[4] & 255 ) << 32 ) + ( ( (long) buffer[3] & 255 ) << 24 )
                + ( ( buffer[2] & 255 ) << 16 ) + ( ( buffer[1] & 255 ) << 8 ) + ( ( buffer[0] & 255 ) << 0 ) );
    }
}
