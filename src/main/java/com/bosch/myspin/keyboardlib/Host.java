/*
 * Describes one endpoint and counts its failures. Equality uses only address and port, so the
 * count and key store can change without affecting set or map lookup.
 */
package com.bosch.myspin.keyboardlib;

import java.security.KeyStore;
import java.util.Comparator;
import java.util.Objects;

/**
 * Holds the address, port and key store of a host together with its failure count.
 */
public class Host {

    private String address;
    private int port;
    /**
     * Starts at 0 and changes only through setFailures; toString includes it.
     */
    private int failures;
    private KeyStore keyStore;

    public Host(String address, int port, KeyStore keyStore) {
        this.address = address;
        this.port = port;
        this.keyStore = keyStore;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public int getFailures() {
        return failures;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public void setFailures(int failures) {
        this.failures = failures;
    }

    @Override
    public String toString() {
        return "Host: [address=" + address + ", port=" + port + ", failures=" + failures + "]";
    }

    @Override
    public boolean equals(Object o) {
        // Requires exactly the same class, so an instance of a subclass never equals a plain Host.
        if (o != null && (getClass() == o.getClass())) {
            Host obj = (Host)o;
            if (this == obj) return true;
            return port == obj.port && address.equals(obj.address);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, port);
    }

    /**
     * Orders hosts by how often they have failed.
     */
    public static class FailureComparator implements Comparator {
        @Override
        public int compare(Object o, Object t1) {
            return compareFailures((Host)o, (Host)t1);
        }

        public int compareFailures(Host host, Host t1) {
            // Ascending order: the host with fewer failures sorts first, so 1 against 4 gives -3.
            return host.getFailures() - t1.getFailures();
        }
    }
}
