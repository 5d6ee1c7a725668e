/*
 * Immutable username and password pair with value equality over both fields. toString prints only
 * the username, so a logged instance leaves the password out.
 */
package com.bosch.myspin.keyboardlib;

import java.util.Objects;

/**
 * Represents a username and password pair.
 *
 */
public class Credentials {

    /**
     * The invariant username.
     */
    private final String username;

    /**
     * The password.
     */
    private final String password;


    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "Credentials{" +
                "mUsername='" + username + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Credentials that = (Credentials) o;

        // Equal when both fields match, with two nulls counting as a match. hashCode uses the same
        // two fields, which keeps it consistent with equals.
        return (password != null ? password.equals(that.password) : that.password == null) && (username != null ? username.equals(that.username) : that.username == null);
    }

    @Override
    public int hashCode() {
        return Objects.hash(username, password);
    }
}
