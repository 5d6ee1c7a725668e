package com.bosch.myspin.keyboardlib;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class adds little-endian writers. The inherited writeShort, writeInt and writeLong stay
 * big-endian.
 */
public class DataWriter extends DataOutputStream {

    /** Working buffer for little-endian data types */
    private byte[] buffer = new byte[8];

    /**
     * Base constructor.
     * @param out
     */
    public DataWriter(OutputStream out) {
        super(out);
    }

    /**
     * These methods write to out directly, bypassing DataOutputStream's own counting, so written
     * is advanced here. It is clamped at Integer.MAX_VALUE instead of wrapping negative.
     */
    private void advanceWritten(int values) {
        written += values;
        if (written < 0) {
            written = Integer.MAX_VALUE;
        }
    }

    /**
     * Writes a little-endian encoded signed 16-bit int
     * @param v the signed 16-bit int
     * @throws IOException
     */
    public final void writeLittleShort(int v) throws IOException {
        // Only the low 16 bits of v are sent. For example, 0x12345 goes out as 0x45, 0x23.
        out.write((v >>> 0) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        advanceWritten(2);
    }

    /**
     * Writes a little-endian encoded signed 64 bit int
     * @param v the signed 64 bit int
     * @throws IOException
     */
    public final void writeLittleLong(long v) throws IOException {
        buffer[7] = (byte)(v >>> 56);
        buffer[6] = (byte)(v >>> 48);
        buffer[5] = (byte)(v >>> 40);
        buffer[4] = (byte)(v >>> 32);
        buffer[3] = (byte)(v >>> 24);
        buffer[2] = (byte)(v >>> 16);
        buffer[1] = (byte)(v >>>  8);
        buffer[0] = (byte)(v >>>  0);
        // All eight bytes are sent in one call, low byte first.
        out.write(buffer, 0, 8);
        advanceWritten(8);
    }

    /**
     * Writes a little-endian encoded signed 32 bit int
     * @param v the signed 32 bit int
     * @throws IOException
     */
    public final void writeLittleInt(int v) throws IOException {
        out.write((v >>>  0) & 0xFF);
        out.write((v >>>  8) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 24) & 0xFF);
        advanceWritten(4);
    }
}
