package com.bosch.myspin.keyboardlib;

/**
 * Representation of the app protocol version
 *
 * <p>
 * This class is immutable
 */
public class ClientProtocolVersion {
    /** Major part of the protocol version */
    protected int major;
    /** Minor part of the protocol version */
    protected int minor;
    /** Build part of the protocol version */
    protected int build;
    /**
     * we create the hash value one time. Since the object is immutable, compute the
     * hash in the constructor is allowed.
     */
    private int hashValue;

    /**
     * Constructor for {@link ClientProtocolVersion}
     *
     * @param protocolVersionMajor
     *            the major protocol version
     * @param protocolVersionMinor
     *            the minor protocol version
     * @param protocolVersionBuild
     *            the protocol build version
     */
    public ClientProtocolVersion(final int protocolVersionMajor, final int protocolVersionMinor, final int protocolVersionBuild) {
        // Zero is accepted; only negative parts are rejected.
        if (protocolVersionMajor < 0) {
            throw new IllegalArgumentException("protocolVersionMajor have to be > 0");
        }
        if (protocolVersionMinor < 0) {
            throw new IllegalArgumentException("protocolVersionMinor have to be > 0");
        }
        if (protocolVersionBuild < 0) {
            throw new IllegalArgumentException("protocolVersionBuild have to be > 0");
        }

        this.major = protocolVersionMajor;
        this.minor = protocolVersionMinor;
        this.build = protocolVersionBuild;
        // The hash is computed once, so the parts must not change after construction.
        this.hashValue = this.computeHash();
    }

    /**
     * method to compute the hash
     * @return Hash for this object
     * @see Object#hashCode()
     */
    private int computeHash() {
        return this.toString().hashCode();
    }

    /** Get the major protocol version */
    public int getMajor() { return this.major; }
    /** Get the minor protocol version */
    public int getMinor() { return this.minor; }
    /** Get the build protocol version */
    public int getBuild() { return this.build; }

    /**
     * Get version as one int number for easier comparison
     * @return major, minor and build concatenated to one number
     */
    public int getVersionNumber() {
        // Parts are concatenated as decimal text: 1.2.3 gives 123 and 1.10.0 gives 1100. If the
        // digits exceed Integer.MAX_VALUE, Integer.valueOf throws NumberFormatException.
        return Integer.valueOf((String.valueOf(this.major)+ String.valueOf(this.minor) + String.valueOf(this.build)));
    }

    @Override
    public int hashCode() {
        return this.hashValue;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = true;
        if (!(o instanceof ClientProtocolVersion)) {
            result = false;
        } else {
            // Compares the parts one by one. The same instance is
            // equal without comparing them.
            final ClientProtocolVersion other = (ClientProtocolVersion)o;
            if (o != this && (this.major != other.major || this.minor != other.minor || this.build != other.build)) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "ClientProtocolVersion [_protocolVersion=" + this.major + "." + this.minor + "." + this.build + "]";
    }
}
