package com.bosch.myspin.keyboardlib;

import android.text.TextUtils;

/**
 * Identifies a client by its package name and its PID.<br>
 * The id string is built as package name + ":" + PID.
 */
public class ClientId {

    /**
     * The PID of the client; values above 0 count as a PID being set (see {@link #hasPid()}).
     */
    private final int pid;

    private final AppDescriptor clientPackage;

    private final String clientIdString;

    public ClientId(String clientPackage, int pid) {
        if (TextUtils.isEmpty(clientPackage)) {
            throw new IllegalArgumentException("client id must not be empty");
        }

        // A PID of 0 is accepted but counts as no PID.
        if (pid < 0) {
            throw new IllegalArgumentException("pid must be >= 0");
        }

        // This also throws when the package name contains ':'.
        this.clientPackage = new AppDescriptor(clientPackage);
        this.pid = pid;
        // For example, "com.example.app" with PID 1234 gives "com.example.app:1234". The same
        // package with another PID is a different client.
        this.clientIdString = clientPackage + ":" + pid;
    }

    public AppDescriptor getClientPackage() {
        return clientPackage;
    }

    public String getId() {
        return clientIdString;
    }

    @Override
    public int hashCode() {
        return clientIdString.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ClientId && clientIdString.equals(((ClientId) other).getId());
    }

    @Override
    public String toString() {
        return "ClientId: {" + clientIdString + "}";
    }

    public boolean hasPid() {
        return pid > 0;
    }
}
