/*
 * Sends request bytes over a socket that is opened on first use and kept, and returns the reply
 * frame as a ByteBuffer. process is synchronized, so one request and its reply finish before the
 * next starts. Any I/O failure closes and forgets the socket before it is rethrown as
 * ChannelException, so the next call opens a new one. onShutdown also closes it.
 */
package com.bosch.myspin.keyboardlib;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Last node of a handler chain: writes an encoded frame to the host and reads back one whole
 * answer frame, whose length {@link Frame#readFrameLength} tells from its header. The socket
 * is opened on first use and kept for the following frames.
 */
public class TransportChannel extends PipelineNode {

    /**
     * Handed to Transport.open; how it is applied is up to the Transport.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final Host host;
    private final Transport transport;
    private Socket socket;

    public TransportChannel(Host host, Transport transport) {
        this.host = host;
        this.transport = transport;
    }

    @Override
    public synchronized Object process(Object o) throws ProtocolException {
        // Rejects anything that is not a ByteBuffer before a socket is opened.
        if (!(o instanceof ByteBuffer)) {
            throw new ChannelException("Input must be of type ByteBuffer!");
        }
        ByteBuffer request = (ByteBuffer) o;
        try {
            if (socket == null) {
                socket = transport.open(host, TIMEOUT_MILLIS);
            }
            OutputStream out = socket.getOutputStream();
            // Writes from position to limit, shifted by arrayOffset for buffers that share a
            // larger array. The buffer's position is not advanced. array() needs a buffer backed
            // by an array.
            out.write(request.array(), request.arrayOffset() + request.position(), request.remaining());
            out.flush();
            return ByteBuffer.wrap(readFrame(socket.getInputStream()));
        } catch (IOException e) {
            // Drops the socket so the next call reconnects instead of reusing a stream that may be
            // broken.
            closeSocket();
            throw new ChannelException(e);
        }
    }

    private byte[] readFrame(InputStream in) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Called on no bytes first; Integer.MAX_VALUE is treated as "length not yet known", which
        // starts the loop.
        int length = Frame.readFrameLength(received.toByteArray());
        while (received.size() < length) {
            // Reads no further than the header (22 bytes) until the length is known.
            int wanted = length == Integer.MAX_VALUE ? 22 - received.size() : length - received.size();
            // Math.max keeps each read asking for at least one byte.
            int count = in.read(buffer, 0, Math.min(buffer.length, Math.max(wanted, 1)));
            if (count < 0) {
                throw new EOFException("Connection closed after " + received.size() + " bytes");
            }
            received.write(buffer, 0, count);
            // Recomputed after every read, so once the header is complete the loop aims at the
            // full frame length.
            length = Frame.readFrameLength(received.toByteArray());
        }
        // Returns exactly length bytes of what was received.
        return Arrays.copyOf(received.toByteArray(), length);
    }

    /**
     * Synchronized because onShutdown can call it apart from process.
     */
    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already unusable
            }
            socket = null;
        }
    }

    @Override
    protected void onShutdown() {
        closeSocket();
    }
}
