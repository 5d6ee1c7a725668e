/*
 * Advertises this device and waits to be connected to. A receiver thread listens on the TCP port
 * while one publisher thread per local interface address broadcasts a connection URI over UDP
 * every second. The first accepted client stops all publishers and, if the detector is still
 * running, goes to the controller. start and stop are synchronized around the running flag. The
 * receiver sets connected, which tells stopListening that the server socket is already closed and
 * that the client socket must stay open.
 */
package com.bosch.myspin.serverimpl.connection.detector;

import com.bosch.myspin.keyboardlib.DeepHmiLog;


import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

class NetworkDetector implements Detector {
    private static final DeepHmiLog.LogCategory logComponent = DeepHmiLog.LogCategory.ConnectionDetector;
    private final ConnectionDetectorController controller;
    private final int tcpPort;
    private final int udpPort;
    /**
     * Written by the receiver thread after accept; volatile so that stop on another thread sees
     * it.
     */
    private volatile boolean connected;
    private volatile boolean running;
    private NetworkReceiverThread receiverThread;
    /**
     * Rebuilt on each start; the receiver walks this list after accept to stop publishing.
     */
    private List<BroadcastPublisherThread> publishers;
    private final NetworkAddressProvider addressProvider;

    NetworkDetector(ConnectionDetectorController controller, NetworkAddressProvider addressProvider, int tcpPort, int udpPort) {
        if (tcpPort <= 0 || udpPort <= 0) {
            throw new IllegalArgumentException("tcp and udp ports must be > 0");
        }
        this.controller = controller;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        this.addressProvider = addressProvider;
    }

    @Override
    public synchronized void start() {
        if (!running) {
            running = true;
            // Reset so that a stop after a restart closes the new receiver's sockets.
            connected = false;
            startListening();
        }
    }

    @Override
    public synchronized void stop() {
        if (running) {
            running = false;
            stopListening();
        }
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    private void startListening() {
        List<InterfaceAddress> ipAddress = addressProvider.getInterfaceAddresses();
        // A null list starts no threads.
        if (ipAddress != null) {
            DeepHmiLog.logDebug(logComponent, "NetworkDetector/started network detector");
            // The receiver starts before the publishers, so it is already listening when the first
            // announcement goes out.
            receiverThread = new NetworkReceiverThread("mySPIN:NetworkDetector");
            receiverThread.start();

            publishers = new ArrayList<>();
            int count = 0;
            for (InterfaceAddress interfaceAddress : ipAddress) {
                // Gives each publisher thread a distinct name suffix starting at 1.
                count++;
                DeepHmiLog.logDebug(logComponent, "Start broadcast on the address: " + interfaceAddress.toString());
                BroadcastPublisherThread publisherThread = new BroadcastPublisherThread("mySPIN:BroadcastPublisherThread_" + count, interfaceAddress);
                // setupPublisher starts the thread itself; if its socket cannot be created, the
                // thread stays in the list but never runs.
                publisherThread.setupPublisher();
                publishers.add(publisherThread);
            }
        } else {
            DeepHmiLog.logWarning(logComponent, "NetworkDetector/cannot start detector, ipAddress is null.");
        }
    }

    private void stopListening() {
        DeepHmiLog.logDebug(logComponent, "NetworkDetector/stopping network detector");
        if (publishers != null) {
            for (BroadcastPublisherThread publisherThread : publishers) {
                publisherThread.stopPublishing();
            }
        }
        // After a connection the receiver has already closed the server socket, and closing
        // sockets here would also close the client socket handed to the controller.
        if (!connected) {
            if (receiverThread != null) {
                receiverThread.stopReceiving();
            }
        }
    }

    private static String buildConnectionUri(String ip, int tcpPort) {
        return "mySPINd://" + ip + ":" + Integer.toString(tcpPort);
    }

    class BroadcastPublisherThread extends Thread {
        private volatile boolean publishing;
        private DatagramSocket socket;
        private DatagramPacket packet;
        private InterfaceAddress address;

        BroadcastPublisherThread(String threadName, InterfaceAddress address) {
            super(threadName);
            this.address = address;
        }

        private void setupPublisher() {
            try {
                // The URI carries this interface's own address, so a listener on that network
                // knows where to connect on the TCP port.
                String message = buildConnectionUri(address.getAddress().getHostAddress(), tcpPort);
                socket = new DatagramSocket();
                socket.setBroadcast(true);
                socket.setReuseAddress(true);
                byte[] sendData = message.getBytes();
                packet = new DatagramPacket(sendData, sendData.length, InetAddress.getByName(address.getBroadcast().getHostAddress()),
                        udpPort);
                DeepHmiLog.logDebug(logComponent, "BroadcastPublisherThread/start sending on: " + udpPort
                        + InetAddress.getByName(address.getBroadcast().getHostAddress()));
                // set before starting so the thread does not see a stale false and exit at once
                publishing = true;
                start();
            } catch (SocketException | UnknownHostException e) {
                DeepHmiLog.logError(logComponent, "BroadcastPublisherThread/failed to create publisher socket", e);
            }
        }

        private void stopPublishing() {
            DeepHmiLog.logDebug(logComponent, "Stop publishing on address: " + address.toString());
            publishing = false;
        }

        @Override
        public void run() {
            // Sends once per second until publishing is cleared; stopPublishing does not
            // interrupt, so the thread can send once more and exits within about a second.
            while (publishing) {
                try {
                    socket.send(packet);
                    DeepHmiLog.logDebug(logComponent, "BroadcastPublisherThread/publishing mySPIN connection");
                    Thread.sleep(1000);
                } catch (IOException e) {
                    // A failed send is logged, and the loop tries again on its next pass.
                    DeepHmiLog.logWarning(logComponent, "BroadcastPublisherThread/failed to publish", e);
                } catch (InterruptedException e) {
                    DeepHmiLog.logError(logComponent, "BroadcastPublisherThread/failed to publish", e);
                    // Interruption ends publishing.
                    stopPublishing();
                }
            }
            // The publisher closes its own socket once the loop ends.
            socket.close();
        }
    }

    private class NetworkReceiverThread extends Thread {
        private ServerSocket serverSocket;
        private Socket clientSocket;

        private NetworkReceiverThread(String name) {
            super(name);
        }

        @Override
        public void run() {
            try {
                // Binds on all local addresses at the TCP port; an IOException here, for example a
                // port in use, ends the thread after closeSockets.
                serverSocket = new ServerSocket(tcpPort);
                String address = serverSocket.getInetAddress().getHostAddress() + ":"
                        + serverSocket.getLocalPort();
                DeepHmiLog.logInfo(logComponent, "ReceiverThread/start accepting connection on " + address);
                // Blocks until one client connects, or until closeSockets from stop closes the
                // server socket and makes accept throw.
                clientSocket = serverSocket.accept();
                // Set before the publishers are stopped, so a concurrent stop leaves the client
                // socket open.
                connected = true;

                for (BroadcastPublisherThread publisherThread : publishers) {
                    publisherThread.stopPublishing();
                }

                // Only one connection is accepted, and the server socket is released before the
                // controller is notified.
                serverSocket.close();
                // If stop ran while accept was blocked, the client socket is not passed on.
                if (running) {
                    controller.onNetworkDetected(clientSocket);
                }
            } catch (IOException e) {
                closeSockets();
            }
        }

        private void stopReceiving() {
            closeSockets();
        }

        private void closeSockets() {
            // The client socket is closed only while the server socket is still open, that is,
            // before run hands the socket over.
            if (serverSocket != null && !serverSocket.isClosed()) {
                try {
                    if (clientSocket != null && !clientSocket.isClosed()) {
                        clientSocket.close();
                    }
                    serverSocket.close();
                } catch (IOException e) {
                    DeepHmiLog.logWarning(logComponent, "NetworkConnectionReceiverThread/closeSockets, fail to close sockets", e);
                }
            }
        }
    }
}
