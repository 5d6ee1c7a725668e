/*
 * Listens on a UDP port for JSON announcements from accessories, parses each into a
 * BroadcastMessage, filters it against an optional whitelist and, on a match, opens a TCP socket
 * to the announced host and port. start and stop are synchronized around the running flag, and the
 * receiver thread polls isRunning on every pass. For that reason stop both clears the flag and
 * closes the socket, which unblocks a pending receive. The first successful connection goes to the
 * controller, which then stops every detector.
 */
package com.bosch.myspin.serverimpl.connection.detector;

import com.bosch.myspin.keyboardlib.DeepHmiLog;

import com.bosch.myspin.keyboardlib.ConnectionHolder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class BroadcastDetector implements Detector {
    public static final DeepHmiLog.LogCategory logComponent = DeepHmiLog.LogCategory.ConnectionDetector;
    private final ConnectionDetectorController controller;
    private final int udpPort;
    private final AccessoryWhitelist whitelist;
    /**
     * Replaced with a fresh thread on each start, because a Java Thread cannot be started twice.
     */
    private BroadcastReceiverThread thread;
    private boolean running;

    public BroadcastDetector(ConnectionDetectorController controller, int udpPort, AccessoryWhitelist whitelist) {
        // Zero or negative ports are rejected here, so a bad port fails before any thread is
        // started.
        if (udpPort <= 0) {
            throw new IllegalArgumentException("UDP broadcast port must be > 0");
        }
        this.controller = controller;
        this.udpPort = udpPort;
        this.whitelist = whitelist;
    }

    /**
     * Returns true when the whitelist is null or empty; otherwise the message passes if any one
     * entry matches. Within an entry every key must match one of its listed values, ignoring case.
     * Example: the entry {MANUFACTURER: ["m1"], MODEL: ["x1","x2"]} accepts manufacturer "M1" with
     * model "X2", but rejects model "x3".
     */
    static boolean matchesWhitelist(AccessoryWhitelist whitelist, BroadcastMessage broadcastMessage) {
        if (whitelist == null || whitelist.isEmpty()) {
            DeepHmiLog.logDebug(logComponent, "BroadcastDetector/isValid, No whitelist provided. Connection is valid.");
            return true;
        }
        BroadcastMessage.Identification broadcastIdentification = broadcastMessage.getIdentification();
        for (Map<AccessoryWhitelist.IdentificationKey, List<String>> identificationMap : whitelist.getIdentifications()) {
            // Starts true for a non-empty entry and is ANDed with each key's result, so an empty
            // entry never matches.
            boolean matches = !identificationMap.isEmpty();
            for (AccessoryWhitelist.IdentificationKey key : identificationMap.keySet()) {
                // A key absent from the broadcast ends the check of this entry early; the result
                // then rests only on the keys already compared.
                if (!broadcastIdentification.hasValue(key)) {
                    DeepHmiLog.logWarning(logComponent, "BroadcastDetector/isValid, "
                            + String.format("Identification does not contain key '%s'; The key will be ignored", key));
                    break;
                }
                String broadcastValue = broadcastIdentification.getValue(key);
                matches &= containsIgnoreCase(identificationMap.get(key), broadcastValue);
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan using equalsIgnoreCase; an empty list, or a null string, yields false.
     */
    private static boolean containsIgnoreCase(List<String> strings, String string) {
        for (String str : strings) {
            if (str.equalsIgnoreCase(string)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void start() {
        if (!running) {
            thread = new BroadcastReceiverThread();
            thread.start();
            running = true;
        }
    }


    @Override
    public synchronized void stop() {
        if (running) {
            running = false;
            thread.stopReceiving();
        }
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    private class BroadcastReceiverThread extends Thread {
        /**
         * Assigned by the receiver thread but closed from the thread that calls stop, which breaks
         * out of receive.
         */
        private DatagramSocket socket;
        /**
         * Volatile because stopReceiving sets it from another thread; the loop checks it together
         * with isRunning, so either signal ends the thread.
         */
        private volatile boolean stopped;

        private BroadcastReceiverThread() {
            super("mySPIN:BroadcastDetector");
        }

        @Override
        public void run() {
            try {
                // Created unbound so that address reuse can be enabled before bind, which is when
                // the option takes effect.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socket.setBroadcast(true);
                // Binds to the wildcard address on the port, so broadcasts arriving on any
                // interface are received.
                InetSocketAddress address = new InetSocketAddress(udpPort);
                socket.bind(address);

                // One buffer is reused for every packet; a datagram longer than 1024 bytes is
                // truncated, and its JSON then normally fails to parse.
                byte[] receiveBuf = new byte[1024];

                while (isRunning() && !stopped) {
                    DatagramPacket packet
                            = new DatagramPacket(receiveBuf, receiveBuf.length);

                    try {
                        socket.receive(packet);
                        // Decodes only the received length, using the platform default charset.
                        String broadcast = new String(packet.getData(), packet.getOffset(), packet.getLength());
                        DeepHmiLog.logDebug(logComponent, "BroadcastReceiverThread/runnable, Socket received message on port " + udpPort + ": "
                                + broadcast);
                        BroadcastMessage message = new BroadcastMessage(broadcast);
                        if (!matchesWhitelist(whitelist, message)) {
                            DeepHmiLog.logWarning(logComponent, "BroadcastReceiverThread/runnable, Connection denied - Invalid identification");
                            continue;
                        }
                        DeepHmiLog.logDebug(logComponent, "BroadcastReceiverThread/runnable, Valid identification. Trying to connect.");

                        try {
                            // The plain hostname is preferred; the IPv6 field is used only when
                            // hostname is null or empty.
                            String hostnameV6 = message.getHostname() != null && !message.getHostname().isEmpty()
                                    ? message.getHostname()
                                    : message.getHostnameV6();
                            // The socket is opened before anyone is notified, so a refused
                            // connection is logged here and the loop keeps listening.
                            Socket newSocket = new Socket(hostnameV6, message.getPort());
                            ConnectionHolder.getInstance().detectFromDetector(message);
                            controller.onNetworkDetected(newSocket);
                        } catch (IOException e) {
                            DeepHmiLog.logError(logComponent, "BroadcastReceiverThread/runnable, Connection to socket couldn't be opened: ", e);
                        }
                    } catch (IOException e) {
                        // receive failed; the loop condition decides whether to go on
                    } catch (JSONException e) {
                        // Malformed or incomplete messages, including those without any hostname,
                        // are logged and skipped, and listening continues.
                        DeepHmiLog.logWarning(logComponent, "BroadcastReceiverThread/runnable, Information from broadcast cannot be extracted", e);
                    }
                }
            } catch (SocketException e) {
                // Creating or binding the socket failed, for example because the port is taken;
                // the thread ends without reaching the controller.
                DeepHmiLog.logWarning(logComponent, "BroadcastReceiverThread/runnable, Socket on port " + udpPort + " could not be created", e);
            } finally {
                // Runs on every exit path; closeSocket does nothing if stopReceiving has already
                // closed the socket.
                closeSocket();
            }
            DeepHmiLog.logDebug(logComponent, "BroadcastReceiverThread/runnable, finished");
        }

        private void closeSocket() {
            if (socket != null && !socket.isClosed()) {
                socket.close();
            }
        }

        private void stopReceiving() {
            // The flag is set first, so when closing makes the pending receive throw, the loop
            // condition ends the thread.
            stopped = true;
            closeSocket();
        }
    }
}
