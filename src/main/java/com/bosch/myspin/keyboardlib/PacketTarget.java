/*
 * Pairs two DecimalV12x values, latitude then longitude, and sizes, reads and writes them in that
 * order. The wire layout is therefore latitude followed by longitude, each taking whatever
 * DecimalV12x reports as its size.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Protocol v1.2 navigation target: a WGS84 position as two fixed-point decimals.
 */
public class PacketTarget {

    public DecimalV12x latitude = new DecimalV12x();
    public DecimalV12x longitude = new DecimalV12x();

    public int getSize() {
        // The size is the sum of the two parts rather than a constant, so it follows
        // DecimalV12x.getSize.
        return latitude.getSize() + longitude.getSize();
    }

    public void read(LittleEndianInputStreamV12x stream) throws IOException {
        latitude.read(stream);
        longitude.read(stream);
    }

    public void write(LittleEndianOutputStreamV12x stream) throws IOException {
        latitude.write(stream);
        longitude.write(stream);
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof PacketTarget) && latitude.equals(((PacketTarget) obj).latitude)
                && longitude.equals(((PacketTarget) obj).longitude);
    }

    @Override
    public int hashCode() {
        // XOR ignores order, so a swapped latitude and longitude give the same hash, although
        // equals still tells them apart.
        return latitude.hashCode() ^ longitude.hashCode();
    }

    @Override
    public String toString() {
        // String concatenation calls each DecimalV12x's own toString.
        return "PacketTarget(" + latitude + ", " + longitude + ")";
    }
}
