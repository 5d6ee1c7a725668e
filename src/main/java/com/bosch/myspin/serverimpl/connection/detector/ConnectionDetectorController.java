/*
 * Owns the network and broadcast detectors, creating them on the first start and starting only
 * those enabled by flags set beforehand. A detector that finds a connection calls
 * onNetworkDetected, which marks the controller as detected, stops both detectors and passes the
 * socket to the listener. Once detected is set, later start calls are ignored, so one controller
 * delivers at most one socket. The enable flags must be set before start, because startDetectors
 * reads them.
 */
package com.bosch.myspin.serverimpl.connection.detector;

import com.bosch.myspin.keyboardlib.DeepHmiLog;


import java.net.InterfaceAddress;
import java.net.Socket;
import java.util.List;

class ConnectionDetectorController {
    private static final DeepHmiLog.LogCategory logComponent = DeepHmiLog.LogCategory.ConnectionDetector;
    private final SocketListener listener;
    private Detector networkDetector;
    private Detector broadcastDetector;
    /**
     * Set once and never cleared.
     */
    private boolean detected;
    private boolean networkEnabled;
    private boolean broadcastEnabled;
    /**
     * Passed to the network detector, so that detector looks up addresses through the interface
     * and not through NetworkUtils directly.
     */
    private NetworkAddressProvider addressProvider = new NetworkAddressProvider() {
        @Override
        public List<InterfaceAddress> getInterfaceAddresses() {
            return NetworkUtils.findNetworkAddresses();
        }
    };

    ConnectionDetectorController(SocketListener listener) {
        this.listener = listener;
    }

    synchronized void start(int udpPort, int tcpPort, int udpBroadcastPort, AccessoryWhitelist whitelist) {
        // The broadcast detector's state is checked only when a network detector exists;
        // constructDetectors builds the network detector first, so after a successful first start
        // both exist.
        if (detected || (networkDetector != null && (networkDetector.isRunning() || (broadcastDetector != null && broadcastDetector.isRunning())))) {
            DeepHmiLog.logError(logComponent, "ConnectionDetectorController/start is ignored. Detectors are running, or a connection is already detected.");
            return;
        }
        DeepHmiLog.logDebug(logComponent, "ConnectionDetectorController/start with udp port: "+udpPort+" tcp port: "+tcpPort);
        constructDetectors(udpPort, tcpPort, udpBroadcastPort, whitelist);
        startDetectors();
    }

    /**
     * Each detector is built only once, so ports and whitelists passed to later starts are
     * ignored. A port of zero or less makes a constructor throw IllegalArgumentException out of
     * start.
     */
    private void constructDetectors(Integer udpPort, Integer tcpPort, Integer udpBroadcastPort, AccessoryWhitelist whitelist) {
        DeepHmiLog.logDebug(logComponent, "ConnectionDetectorController/constructsDetectors");
        if (networkDetector == null) {
            networkDetector = new NetworkDetector(this, addressProvider, tcpPort, udpPort);
        }
        if (broadcastDetector == null) {
            broadcastDetector = new BroadcastDetector(this, udpBroadcastPort, whitelist);
        }
    }

    private synchronized void startDetectors() {
        DeepHmiLog.logDebug(logComponent, "ConnectionDetectorController/startDetectors");
        // With both flags false, nothing runs and start returns without error.
        if (networkEnabled) {
            networkDetector.start();
        }
        if (broadcastEnabled) {
            broadcastDetector.start();
        }
    }

    synchronized void stop() {
        if (networkDetector != null) {
            networkDetector.stop();
        }
        if (broadcastDetector != null) {
            broadcastDetector.stop();
        }
        DeepHmiLog.logDebug(logComponent, "ConnectionDetectorController/stop");
    }

    /**
     * Called from a detector's worker thread; it is synchronized with start and stop, so detection
     * and shutdown do not interleave. Stopping both detectors here also ends the other detector's
     * search.
     */
    public synchronized void onNetworkDetected(Socket socket) {
        DeepHmiLog.logDebug(logComponent, "ConnectionDetectorController/onNetworkDetected");
        this.detected = true;
        stop();
        listener.onNetworkDetected(socket);
    }

    void setNetworkEnabled(boolean networkEnabled) {
        DeepHmiLog.logDebug(logComponent, "ConnectionDetectorController/enableNetworkDetector "+networkEnabled);
        this.networkEnabled = networkEnabled;
    }

    void setBroadcastEnabled(boolean broadcastEnabled) {
        DeepHmiLog.logDebug(logComponent, "ConnectionDetectorController/enableBroadcastDetector "+broadcastEnabled);
        this.broadcastEnabled = broadcastEnabled;
    }

    interface SocketListener {
        void onNetworkDetected(Socket socket);
    }
}
