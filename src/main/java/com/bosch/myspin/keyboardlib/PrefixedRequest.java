/*
 * Encodes a request as a one-byte header length, the UTF-8 header and then the raw body.
 */
package com.bosch.myspin.keyboardlib;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public abstract class PrefixedRequest implements Request {

    private final String header;
    private final byte[] body;

    public PrefixedRequest(byte[] body, String header) {
        this.header = header;
        this.body = body;
    }

    @Override
    public byte[] encode() {
        // content is encoded as follows ->
        // size in bytes - 1 byte
        // bytes - N byte
        // message block
        byte[] headerBytes = header.getBytes(StandardCharsets.UTF_8);
        int len = headerBytes.length;
        ByteBuffer buffer = ByteBuffer.allocate(len + 1 + body.length);
        // For example, header "ab" with a 3-byte body gives 6 bytes: 2, the two header bytes, then
        // the body; the header must stay within 255 bytes to fit in the length byte.
        buffer.put((byte)len);
        buffer.put(headerBytes);
        buffer.put(body);
        return buffer.array();
    }
}
