/*
 * Turns an accessory file descriptor into the input and output streams and the reading thread that
 * DeviceConnector drives. start on the base class runs that thread, and stop closes everything
 * through closeConnection. If the descriptor is unusable, the streams and thread stay null and the
 * base class refuses to start.
 */
package com.bosch.myspin.keyboardlib;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class AccessoryConnector extends DeviceConnector implements Runnable {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.Connection;

    public AccessoryConnector(final ParcelFileDescriptor connection) {
        DeepHmiLog.logDebug(logCategory, "AccessoryConnector/Create a new AccessoryConnector");
        openStreams(connection);
    }

    @Override
    public void stop(boolean requestedUserDisconnect) {
        DeepHmiLog.logDebug(logCategory, "AccessoryConnector/stop()");
        closeConnection(requestedUserDisconnect);
    }

    @Override
    int getBufferSize() {
        int maxBufferLength = 16384; // 16k
        return maxBufferLength;
    }

    @Override
    public String getConnectionType() {
        // isAoap in DeviceConnector compares against this exact string.
        return "AOAP";
    }

    private void openStreams(ParcelFileDescriptor connectionObject) {
        try {
            DeepHmiLog.logDebug(logCategory,
                    "AccessoryConnector/openStreams, "
                            + connectionObject);
            // A null descriptor or a non-positive fd leaves the connector unstartable, since
            // canStart needs both streams and the thread.
            if (connectionObject != null && connectionObject.getFd() > 0) {
                connectionObject.checkError();
                // Both streams wrap the same descriptor, and closing either auto-close stream
                // closes it.
                this.inputStream = new ParcelFileDescriptor.AutoCloseInputStream(connectionObject);
                this.outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(connectionObject);
                connectionThread = new Thread(this, "mySPIN:AccessoryThread");
            }
        } catch (SecurityException e) {
            DeepHmiLog.logError(logCategory, "AccessoryConnector/openStreams, "
                            + "User denied permission for our app to use the aoap connection",
                    e);
        } catch (IOException e) {
            DeepHmiLog.logError(logCategory, "AccessoryConnector/openStreams, An error ", e);
        }
    }
}
