/*
 * Declares one way to open a socket to a host within a timeout in milliseconds, so
 * TransportChannel does not depend on how the connection is made.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens the socket a {@link TransportChannel} talks to a cloud host over.
 */
public interface Transport {
    Socket open(Host host, int timeoutMillis) throws IOException;
}
