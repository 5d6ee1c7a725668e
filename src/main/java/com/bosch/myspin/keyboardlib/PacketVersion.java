/*
 * Reads and writes a three-part protocol version as consecutive 2-byte values in major, minor,
 * build order, so its encoded size is constant. getVersionNumber folds the three values into one
 * integer through ClientProtocolVersion, and toString prints them dotted.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Protocol v1.2 version: major, minor and build as 16-bit values.
 */
public class PacketVersion {

    public PacketByteBuffer major = new PacketByteBuffer();
    public PacketByteBuffer minor = new PacketByteBuffer();
    public PacketByteBuffer build = new PacketByteBuffer();

    public int getSize() {
        // Fixed at 3 fields × 2 bytes = 6; it never depends on the values held.
        return 6;
    }

    /** @return the version as one number, e.g. 1.2.0 gives 120 (as ClientProtocolVersion counts) */
    public int getVersionNumber() {
        return new ClientProtocolVersion(major.getValue(), minor.getValue(), build.getValue()).getVersionNumber();
    }

    public void read(LittleEndianInputStreamV12x stream) throws IOException {
        major.read(stream);
        minor.read(stream);
        build.read(stream);
    }

    public void write(LittleEndianOutputStreamV12x stream) throws IOException {
        major.write(stream);
        minor.write(stream);
        build.write(stream);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PacketVersion)) {
            return false;
        }
        PacketVersion o = (PacketVersion) obj;
        // All three parts must match, so 1.2.0 and 1.2.1 are not equal.
        return major.equals(o.major) && minor.equals(o.minor) && build.equals(o.build);
    }

    @Override
    public int hashCode() {
        return major.hashCode() ^ minor.hashCode() ^ build.hashCode();
    }

    @Override
    public String toString() {
        return "PacketVersion(" + major.getValue() + "." + minor.getValue() + "." + build.getValue() + ")";
    }
}
