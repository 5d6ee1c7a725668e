/*
 * Keeps the rejected username both in the message text and in a field, so handlers can read it
 * without parsing the message.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The server refused the credentials of the named user.
 */
public class CloudAuthException extends ProtocolException {

    private final String username;

    public CloudAuthException(String username) {
        super("Invalid credentials for user " + username);
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
