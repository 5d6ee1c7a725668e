/*
 * Wraps an already connected TCP socket as a DeviceConnector. The constructor configures the
 * socket and stores its streams and a new thread in fields of the base class. stop closes the base
 * connection first and the socket after it. Setup failures are only logged, which leaves those
 * fields unset.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;
import java.net.Socket;

/**
 * Connector for a network socket.
 *
 */
public class NetworkConnector extends DeviceConnector {
    /**
     * LogCategory for network connection
     */
    private static final DeepHmiLog.LogCategory logger = DeepHmiLog.LogCategory.Connection;

    // network related vars
    private Socket socket;
    /**
     * Marked volatile so a value written during construction is visible to threads that later call
     * getBufferSize.
     */
    private volatile int receiveBufferSize;

    /**
     * Constructor
     * @param connectionSocket socket handle
     */
    public NetworkConnector(final Socket connectionSocket) {
        super();
        this.socket = connectionSocket;
        openConnection();
    }

    @Override
    public void stop(final boolean waitForClose) {
        this.closeConnection(waitForClose);
        try {
            // An already closed socket is skipped. An IOException on close is logged, not
            // rethrown.
            if (this.socket != null && !this.socket.isClosed()) {
                this.socket.close();
            }
        } catch (IOException e) {
        	DeepHmiLog.logWarning(logger, "NetworkConnector/stop() connectionSocket error", e);
        }
    }

    @Override
    int getBufferSize() {
        return this.receiveBufferSize;
    }

    /**
     * Try to setup network socket
     */
    private void openConnection() {
        if (this.socket != null) {
            try {
                this.socket.setKeepAlive(true);
                // Reads that block longer than 30 seconds throw SocketTimeoutException. Disabling
                // Nagle's algorithm sends small writes at once.
                this.socket.setSoTimeout(30000);
                this.socket.setTcpNoDelay(true);
                this.inputStream = this.socket.getInputStream();
                this.outputStream = this.socket.getOutputStream();
                // This stays 0 if any earlier call in the block throws.
                this.receiveBufferSize = this.socket.getReceiveBufferSize();
                // The thread runs this connector but is not started here.
                this.connectionThread = new Thread(this, "mySPIN:NetworkConnector");
            } catch (IOException e) {
                DeepHmiLog.logWarning(logger, "NetworkConnector/openConnection, failed to open connection");
            }
        } else {
            DeepHmiLog.logWarning(logger, "NetworkConnector/openConnection, socket is null");
        }
    }

    @Override
    public String getConnectionType() {
        return "NET";
    }
}
