package com.bosch.myspin.keyboardlib;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class represents the Version structure.<br />
 * The three fields <b>major</b>, <b>minor</b> and <b>patch</b> are the fields of the structure.<br />
 * Use the following methods to work with the structure:
 * <ul>
 * <li>{@link #getSize()} - to get the size of the structure</li>
 * <li>{@link #read(DataInputStream)} - to read the structure from the input stream</li>
 * <li>{@link #write(DataOutputStream)} - to write the structure to the output stream</li>
 * </ul>
 */
public class Version {

    /** Major version number */
    public UInt16 major = new UInt16();
    /** Minor version number */
    public UInt16 minor = new UInt16();
    /** Patch version number */
    public UInt16 patch = new UInt16();

    /**
     * Get the size of this structure in bytes.
     * @return The size of the structure in bytes
     */
    public int getSize() {
        // Three 2-byte fields, always 6 bytes regardless of their values.
        return 2 * 3;
    }

    /**
     * Read this structure from the given DataInputStream.
     * @param dis The DataInputStream to read from
     * @throws IOException If an error occurs
     */
    public void read(DataInputStream dis) throws IOException {
        // The order major, minor, patch is the wire order and must match write.
        major.read(dis);
        minor.read(dis);
        patch.read(dis);
    }

    /**
     * Write this structure to the given DataOutputStream.
     * @param dos The DataOutputStream to write to
     * @throws IOException If an error occurs
     */
    public void write(DataOutputStream dos) throws IOException {
        major.write(dos);
        minor.write(dos);
        patch.write(dos);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof Version) {
            Version other = (Version) obj;
            equal = major.equals(other.major);
            equal = equal && minor.equals(other.minor);
            equal = equal && patch.equals(other.patch);
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // The hash combines the same three fields that equals compares.
        return major.hashCode() ^ minor.hashCode() ^ patch.hashCode();
    }

    @Override
    public String toString() {
        return "Version ( " + major.toString() + minor.toString() + patch.toString() + " )";
    }
}
