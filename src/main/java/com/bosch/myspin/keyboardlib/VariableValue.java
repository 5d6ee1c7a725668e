/*
 * Holds a variable-length touch list and moves it over the V12x little-endian streams as a count
 * followed by that many points. Only the first count entries of touchPoints are meaningful, and
 * getSize, write and equals all stop there.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

/**
 * Protocol v1.2 touch list: an 8-bit count followed by that many touch points.
 */
public class VariableValue {

    public PacketStateData count = new PacketStateData();
    public TouchPoint[] touchPoints = new TouchPoint[0];

    public int getSize() {
        // Starts at 1 for the count byte, then adds the size of each live point.
        int size = 1;
        for (int i = 0; i < count.getValue(); i++) {
            size += touchPoints[i].getSize();
        }
        return size;
    }

    public void read(LittleEndianInputStreamV12x stream) throws IOException {
        count.read(stream);
        // The array only grows and is reused across reads: with 3 slots and a count of 2, points 0
        // and 1 are re-read in place, and slot 2 keeps stale data that nothing looks at.
        if (touchPoints.length < count.getValue()) {
            touchPoints = new TouchPoint[count.getValue()];
        }
        for (int i = 0; i < count.getValue(); i++) {
            if (touchPoints[i] == null) {
                touchPoints[i] = new TouchPoint();
            }
            touchPoints[i].read(stream);
        }
    }

    public void write(LittleEndianOutputStreamV12x stream) throws IOException {
        count.write(stream);
        for (int i = 0; i < count.getValue(); i++) {
            touchPoints[i].write(stream);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof VariableValue) || !count.equals(((VariableValue) obj).count)) {
            return false;
        }
        for (int i = 0; i < count.getValue(); i++) {
            if (!touchPoints[i].equals(((VariableValue) obj).touchPoints[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return count.hashCode();
    }

    @Override
    public String toString() {
        return "VariableValue(" + count.getValue() + " touches)";
    }
}
