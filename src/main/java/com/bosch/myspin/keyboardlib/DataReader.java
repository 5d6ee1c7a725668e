package com.bosch.myspin.keyboardlib;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class adds little-endian readers. The inherited readShort, readInt and readLong stay
 * big-endian.
 */
public class DataReader extends DataInputStream {

    /* Working buffer for little-endian data types */
    private byte[] buffer = new byte[8];

    /**
     * Base constructor.
     * @param in
     */
    public DataReader(InputStream in) {
        super(in);
    }

    /**
     * Reads a little-endian encoded signed 16-bit int
     * @return the signed 16-bit int
     * @throws IOException
     */
    public final short readLittleShort() throws IOException {
        int ch1 = this.in.read();
        int ch2 = this.in.read();
        // read returns -1 at end of stream, so the OR of the bytes is negative exactly when any
        // byte was missing.
        if ((ch1 | ch2) < 0)
            throw new EOFException();
        // The cast keeps the sign: bytes 0xFF, 0xFF give -1. Callers mask with 0xffff when they
        // need 0..65535.
        return (short) ((ch1 << 0) + (ch2 << 8));
    }

    /**
     * Reads a little-endian encoded signed 32 bit int
     * @return the signed 32 bit int
     * @throws IOException
     */
    public final int readLittleInt() throws IOException {
        int ch1 = this.in.read();
        int ch2 = this.in.read();
        int ch3 = this.in.read();
        int ch4 = this.in.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0)
            throw new EOFException();
        return ((ch1 << 0) + (ch2 << 8) + (ch3 << 16) + (ch4 << 24));
    }

    /**
     * Reads a little-endian encoded signed 64 bit int
     * @return the signed 64 bit int
     * @throws IOException
     */
    public final long readLittleLong() throws IOException {
        readFully(buffer, 0, 8);
        // Only the top byte is left unmasked, so it alone carries the sign.
        return (((long)buffer[7] << 56) +
                ((long)(buffer[6] & 255) << 48) +
                ((long)(buffer[5] & 255) << 40) +
                ((long)(buffer[4] & 255) << 32) +
                ((long)(buffer[3] & 255) << 24) +
                ((buffer[2] & 255) << 16) +
                ((buffer[1] & 255) <<  8) +
                ((buffer[0] & 255) <<  0));
    }
}
