package com.bosch.myspin.keyboardlib;

import java.util.Arrays;

/**
 * Receiver base class holding a buffer for received data.
 */
public class ReceiveBufferBase {
    /** recycled byte buffer for incoming data from input stream. */
    protected byte[] receiveBuffer;

    /** byte count of current received packet. */
    protected int receiveDataLength = 0;

    /** read position for current received packet. */
    protected int readPosition = 0;

    /** the timeout detector which is notified about received data */
    protected TimeoutDetector timeoutDetector;

    protected ReceiveBufferBase(TimeoutDetector timeoutDetector) {
        if (timeoutDetector == null) {
            throw new IllegalArgumentException("timeoutDetector must not be null!");
        }

        // Starts at 8192 bytes; appendBytes grows it when needed.
        receiveBuffer = new byte[8192];
        this.timeoutDetector = timeoutDetector;
    }

    /**
     * Appends the given number of bytes from the given byte array to the receive buffer.<br> The
     * given byte array contents is copied into the buffer.
     *
     * @param bytes
     *            the bytes to append
     * @param offset
     *            offset position inside byte array
     * @param length
     *            number of bytes to append
     */
    protected void appendBytes(final byte[] bytes, final int offset, final int length) {
        // A zero or negative length appends nothing.
        if (length > 0) {
            int receiveDataTargetLength = receiveDataLength + length;
            // The buffer doubles, or grows to the exact size if doubling is not enough. Example:
            // 8192 bytes holding 8000, appending 500 gives 16384; appending 20000 gives 28000.
            if (receiveDataTargetLength > receiveBuffer.length) {
                receiveBuffer = Arrays.copyOf(receiveBuffer,
                        Math.max(receiveBuffer.length << 1, receiveDataTargetLength));
            }
            // Data is appended after the unread bytes. readPosition is untouched; subclasses reset
            // both counters.
            System.arraycopy(bytes, offset, receiveBuffer, receiveDataLength, length);
            receiveDataLength = receiveDataTargetLength;
        }
    }
}
