/*
 * Opens a plain socket to the host's address and port; the same timeout bounds the connect and
 * then every blocking read on the returned socket.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Unencrypted TCP connection to the host.
 */
public class PlainTransport implements Transport {

    @Override
    public Socket open(Host host, int timeoutMillis) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host.getAddress(), host.getPort()), timeoutMillis);
        socket.setSoTimeout(timeoutMillis);
        return socket;
    }
}
