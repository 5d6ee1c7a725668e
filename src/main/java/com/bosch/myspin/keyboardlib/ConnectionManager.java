/*
 * Declares setup of hosts and credentials, creation of channels and sessions, which can fail with
 * ChannelException, and closing.
 */
package com.bosch.myspin.keyboardlib;

public interface ConnectionManager {
    void addHost(Host host);
    void setCredentials(Credentials credentials);
    AsyncChannel createChannel() throws ChannelException;
    FrameSender createSession(boolean flush) throws ChannelException;
    void close();
}
