/*
 * Frames a raw byte payload as a four-byte length field followed by exactly that many bytes. read
 * checks the length against what the stream has left before it allocates anything.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;
import java.util.Arrays;

/**
 * Protocol v1.0 raw payload: a 32-bit length followed by that many bytes.
 */
public class PacketList {

    public UInt32 length = new UInt32();
    public byte[] data = new byte[0];

    /** @return the size in bytes on the wire */
    public int getSize() {
        // The 4 is the length field itself, so a length of 10 gives 14 bytes.
        return 4 + length.getValue();
    }

    public void read(DataReader stream) throws IOException {
        length.read(stream);
        final int count = length.getValue();
        // Rejects a negative count and one larger than stream.available() before allocating. A bad
        // length therefore throws IOException instead of creating an array of that size.
        if (count < 0 || count > stream.available()) {
            throw new IOException("Invalid payload length: " + count);
        }
        data = new byte[count];
        stream.readFully(data);
    }

    public void write(DataWriter stream) throws IOException {
        length.write(stream);
        // Writes length.getValue() bytes from data, so whoever sets these fields must keep length
        // in step with data.length.
        stream.write(data, 0, length.getValue());
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof PacketList) && length.equals(((PacketList) obj).length)
                && Arrays.equals(data, ((PacketList) obj).data);
    }

    @Override
    public int hashCode() {
        return length.hashCode() ^ Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return "PacketList(" + length.getValue() + " bytes)";
    }
}
