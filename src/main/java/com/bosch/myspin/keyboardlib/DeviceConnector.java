package com.bosch.myspin.keyboardlib;

import android.content.Intent;
import android.os.ParcelFileDescriptor;

import com.bosch.myspin.serverimpl.service.ServiceContextHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract Layer for a device Connector. This class defines the behaviour we expect of a Connector.
 * After creating an instance, the connection needs to be established via start(DataChannelFactory), in order to receive and send data with mySPIN.
 */
public abstract class DeviceConnector implements Runnable {

    private static final DeepHmiLog.LogCategory logCategory = DeepHmiLog.LogCategory.Connection;
    // Ping packet sent once the connection is established
    private static final byte[] verificationPacket = {
            -128,
            0, 0, 0, 0,
            4, 0, 0, 0, 0,
            0, 0, 0
    };
    /**
     * The input stream of the connection
     */
    InputStream inputStream;
    /**
     * The output stream of the connection
     */
    OutputStream outputStream;
    /**
     * The connection thread
     */
    Thread connectionThread;
    /**
     * Buffer for data read from the input stream, sized by the specific connection
     */
    private byte[] readBuffer;
    /**
     * May be replaced while running; see setChannelFactory.
     */
    private DataChannelFactory channelFactory;
    /**
     * running is true from connectionEstablished until closeConnection. transmitterActive is
     * tracked separately so teardown still runs while the transmitter is live.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean transmitterActive = new AtomicBoolean(false);
    /**
     * Writes outgoing data to the output stream of this connection
     */
    private ConnectionTransmitter transmitter;
    private DataChannelFactory.Receiver receiver;
    /**
     * Held while the receiver is swapped and while received data is dispatched: a new stack may
     * already talk to the head unit while its receiver is built, and the answer must reach it.
     */
    private final Object receiverLock = new Object();

    public DeviceConnector() {
    }

    /**
     * Starts the connection thread if the streams are open and the connector is not running yet.
     *
     * @param channelFactory A factory object to create the data flow channels that forward data between the connection and app.
     * @return True if the connection thread was started.
     */
    public boolean start(DataChannelFactory channelFactory) {
        // The factory is stored before the check, so it is kept even when start fails.
        setChannelFactory(channelFactory);
        DeepHmiLog.logInfo(logCategory, "DeviceConnector/start()");
        if (canStart()) {
            DeepHmiLog.logDebug(logCategory, "DeviceConnector/start(), start connection thread");
            connectionThread.start();
            return true;
        } else {
            DeepHmiLog.logError(logCategory, "DeviceConnector/start(): failed to start the connector");
        }
        return false;
    }

    public void setChannelFactory(DataChannelFactory channelFactory) {
        // Null or the same factory is ignored and no receiver is rebuilt.
        if (channelFactory == null || channelFactory == this.channelFactory) {
            return;
        }
        this.channelFactory = channelFactory;

        // While running, the new factory gets a buffered receiver bound to the existing
        // transmitter. Before that, connectionEstablished creates the receiver.
        if (this.isRunning()) {
            if (transmitter != null) {
                synchronized (receiverLock) {
                    receiver = channelFactory.createBufferedReceiver(transmitter, isAoap());
                }
            } else {
                DeepHmiLog.logError(logCategory, "DeviceConnector/dataTransmitter is null");
            }
        }
    }

    private boolean isAoap() {
        // Relies on the subclass returning exactly "AOAP".
        return getConnectionType().equals("AOAP");
    }

    /**
     * @return True if this connector is currently forwarding packets. You can stop the forwarding by calling stop(boolean)
     */
    public boolean isRunning() {
        if (!running.get()) {
            DeepHmiLog.logDebug(logCategory, "DeviceConnector/isRunning: " + running);
        }
        return running.get();
    }

    /**
     * closeConnection nulls both streams, so this stays false afterwards. A connector and its
     * thread therefore run only once.
     */
    boolean canStart() {
        return this.connectionThread != null &&
                this.inputStream != null &&
                this.outputStream != null &&
                !this.isRunning();
    }

    /**
     * Runs on the connection thread. channelFactory must already be set, which start ensures.
     */
    boolean connectionEstablished(int maxBufferSize) {
        if (this.outputStream != null && this.inputStream != null) {
            running.set(true);
            this.readBuffer = new byte[maxBufferSize];
            transmitter = new ConnectionTransmitter();
            DeepHmiLog.logInfo(logCategory, "DeviceConnector/connectionEstablished()");
            receiver = channelFactory.createReceiver(transmitter, isAoap());
        } else {
            running.set(false);
            DeepHmiLog.logWarning(logCategory, "DeviceConnector/OutputStream is null!");
        }

        return this.running.get();
    }

    /**
     * Close the connection and forwarding Thread.
     *
     * @param requestedUserDisconnect If true, the disconnect has been caused by the user.
     */
    void closeConnection(boolean requestedUserDisconnect) {
        DeepHmiLog.logDebug(logCategory, "DeviceConnector/closeConnection() called with: isDisconnectRequested = [" + requestedUserDisconnect + "]");

        // The first close flips running and deactivates the transmitter, so later calls from stop
        // and from the reading thread skip the teardown.
        if (running.compareAndSet(true, false) || transmitterActive.get()) {

            // Deactivated before the streams close, so later transmit calls log and return instead
            // of writing.
            if (transmitter != null) {
                transmitter.deactivate();
            }

            if (channelFactory != null) {
                DeepHmiLog.logInfo(DeepHmiLog.LogCategory.ConnLifecycle, "DeviceConnector/onConnectionClosed()");
                channelFactory.onConnectionClosed();
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    DeepHmiLog.logWarning(logCategory, "DeviceConnector/closeConnection() InputStream error!", e);
                } finally {
                    inputStream = null;
                }
            }

            // Flushed first so buffered outgoing bytes are written before the close.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    DeepHmiLog.logWarning(logCategory, "DeviceConnector/closeConnection() OutputStream error!", e);
                } finally {
                    outputStream = null;
                }
            }

            // Runs for every connector type. It clears the shared descriptor and broadcasts the
            // disconnect with the user-requested flag; the service context must be available.
            ConnectionHolder.getInstance().setFileDescriptor(null);
            Intent disconnectIntent = new Intent("com.bosch.myspin.action.ACTION_ON_MYSPIN_DISCONNECTED");
            disconnectIntent.putExtra("com.bosch.myspin.KEY_USER_REQUESTED_DISCONNECT", requestedUserDisconnect);
            ServiceContextHolder.getInstance().getContext().sendBroadcast(disconnectIntent);
        }
    }

    /**
     * Dispatch the received data to the current receiver.
     *
     * @param readBytes The number of bytes read into the data buffer.
     */
    private void dispatchReceived(byte[] data, int readBytes) {
        synchronized (receiverLock) {
            if (this.receiver != null) {
                this.receiver.receive(data, readBytes);
            }
        }
    }

    /**
     * We send a PingPacket to the connected mySPIN to verify that the connection is alive.
     * In case the PingPacket was not sent successfully, an IOException is thrown and the connection
     * will be closed.
     *
     * @throws IOException if writing the packet fails
     */
    private void sendVerificationPacket() throws IOException {
        // Sends the whole 13-byte verificationPacket. Nothing is sent if no transmitter exists.
        DeepHmiLog.logDebug(logCategory,
                "DeviceConnector/sendVerificationPacket, write a verification PingPacket in order to check if the connection is still alive.");
        if (transmitter != null) {
            transmitter.transmit(verificationPacket, 0, verificationPacket.length);
        }
    }

    /**
     * Establishes the connection, sends the verification packet and then reads from the input stream,
     * dispatching the received bytes while the connector is running.
     */
    @Override
    public void run() {
        try {
            int bufferSize = getBufferSize();
            DeepHmiLog.logDebug(logCategory, "DeviceConnector/establishConnection and sendVerificationPacket");

            // If the connection is not established, the loop never runs and the finally block
            // stops the connector.
            if (this.connectionEstablished(bufferSize)) {
                sendVerificationPacket();
            }
            DeepHmiLog.logDebug(logCategory, "NetworkConnector/Runnable, will start reading loop : " + isRunning());
            // Keep listening to the InputStream while the connector is running.
            while (isRunning()) {
                //Read data from the inputStream, unless the stream has a problem. This raises an exception.
                int readBytes = inputStream.read(readBuffer, 0, bufferSize);
                // read blocks until data arrives. Closing or nulling the streams from another
                // thread ends it with the exception caught below; the end of the stream (the head
                // unit closed the connection) ends the loop. Only positive counts are dispatched.
                if (readBytes < 0) {
                    break;
                }
                if (readBytes > 0) {
                    dispatchReceived(readBuffer, readBytes);
                }
            }
            DeepHmiLog.logDebug(logCategory, "NetworkConnector/Runnable, Stop reading loop");
        } catch (IOException | NullPointerException e) {
            //when closing all stream, the read() call throws the IOException 'socket closed' or a nullpointerException.
            //We don't want it to throw this exception, we close the connection and get out of the reading loop.
            //If an error occurred, let us know.
            DeepHmiLog.logWarning(logCategory, "AccessoryConnector/IOException Thread{Runnable}:", e);
        } finally {
            // Always reports a disconnect the user did not request. After an earlier close this
            // does nothing.
            stop(false);
        }
    }

    abstract int getBufferSize();

    public abstract String getConnectionType();

    public abstract void stop(boolean b);

    /**
     * Writes data to the output stream of this connector while it is active.
     */
    class ConnectionTransmitter implements DataChannelFactory.Transmitter {

        /**
         * A new transmitter marks transmission active again.
         */
        ConnectionTransmitter() {
            transmitterActive.set(true);
        }

        /**
         * Transmit given data of the given size to the other side.
         * The given length has to be smaller than or equal to the length of the data buffer.
         *
         * @param data   The byte data to transmit to the device.
         * @param offset The start offset in the data.
         * @param length The length of the data.
         */
        @Override
        public void transmit(byte[] data, int offset, int length) throws IOException {
            // When inactive or without a stream, data is dropped after logging and no exception
            // reaches the caller.
            if (!transmitterActive.get() || outputStream == null) {
                DeepHmiLog.logError(logCategory, "DeviceConnector/transmitBytes not able to transmit data, " +
                        "isTransmitterActive=" + DeviceConnector.this.transmitterActive
                        + ", outputStream != null=" + (outputStream != null));
                return;
            }
            // Writes on the caller's thread, not on the connection thread.
            DeviceConnector.this.outputStream.write(data, offset, length);
        }

        void deactivate() {
            transmitterActive.set(false);
        }

    }
}
