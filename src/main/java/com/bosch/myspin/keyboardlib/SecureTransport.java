/*
 * Opens a TCP connection to the host within the given timeout and wraps it in TLS, trusting only
 * what the host's key store yields. The handshake finishes before the socket is returned.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS connection to the host. Only server certificates issued from the host's key store are
 * trusted.
 */
public class SecureTransport implements Transport {

    @Override
    public Socket open(Host host, int timeoutMillis) throws IOException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(host.getKeyStore());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);

            Socket plain = new Socket();
            plain.connect(new InetSocketAddress(host.getAddress(), host.getPort()), timeoutMillis);
            // The same timeout covers connecting and, through SO_TIMEOUT, each blocking read on
            // the socket, including the reads of the handshake.
            plain.setSoTimeout(timeoutMillis);
            // Passing true makes closing the TLS socket also close the plain socket beneath it.
            SSLSocket socket = (SSLSocket) context.getSocketFactory()
                    .createSocket(plain, host.getAddress(), host.getPort(), true);
            socket.startHandshake();
            return socket;
        } catch (GeneralSecurityException e) {
            throw new IOException("TLS setup failed: " + e.getMessage(), e);
        }
    }
}
