/*
 * DeviceConnector asks for a receiver once connected and for a buffered one when the factory is
 * replaced while running, and calls onConnectionClosed on close.
 */
package com.bosch.myspin.keyboardlib;

import java.io.IOException;

public interface DataChannelFactory {

    Receiver createReceiver(Transmitter transmitter, boolean isAoap);

    void onConnectionClosed();

    Receiver createBufferedReceiver(Transmitter transmitter, boolean isAoap);

    interface Transmitter {
        void transmit(byte[] data, int offset, int length) throws IOException;
    }

    interface Receiver {
        void receive(byte[] data, int length);
    }
}
