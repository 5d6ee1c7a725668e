/*
 * Runs ConnectionDetectorController and NetworkDetector on loopback against HeadUnitStandIn. It
 * checks that a UDP announcement leads to a TCP socket handed to the SocketListener, that the
 * accessory whitelist filters announcements, that malformed datagrams are ignored and that a head
 * unit connecting to the phone's TCP port is detected. Ports come from the system by binding port
 * 0 and releasing it, and short sleeps give the listener threads time to bind before anything is
 * sent.
 */
package com.bosch.myspin.serverimpl.connection.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.keyboardlib.ConnectionHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The head unit is found on the network. The detector controller runs as the
 * ConnectionDetectorService runs it, against the head-unit stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitDetectionTest {

    /**
     * Holds at most two sockets; add throws IllegalStateException when the queue is full.
     */
    private final BlockingQueue<Socket> detected = new ArrayBlockingQueue<>(2);
    private ConnectionDetectorController controller;
    private HeadUnitStandIn headUnit;

    @Before
    public void setUp() throws Exception {
        headUnit = new HeadUnitStandIn();
        controller = new ConnectionDetectorController(new ConnectionDetectorController.SocketListener() {
            @Override
            public void onNetworkDetected(Socket socket) {
                detected.add(socket);
            }
        });
        // ConnectionHolder is a single shared instance, reset so that state from an earlier test
        // does not carry over.
        ConnectionHolder.getInstance().reset();
    }

    @After
    public void tearDown() throws Exception {
        // The controller is stopped before the head unit's sockets are closed.
        controller.stop();
        headUnit.close();
    }

    /**
     * Binding port 0 lets the system pick a free port, and closing the socket releases it for the
     * code under test; another process could take it in between.
     */
    private static int freeUdpPort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static int freeTcpPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Broadcast listening is switched on and network detection off, so only the UDP listener runs.
     * Two fresh ports fill the other port arguments, and the broadcast port is returned for the
     * head unit to send to.
     */
    private int startBroadcastListener(AccessoryWhitelist whitelist) throws Exception {
        int udpBroadcastPort = freeUdpPort();
        controller.setBroadcastEnabled(true);
        controller.setNetworkEnabled(false);
        controller.start(freeUdpPort(), freeTcpPort(), udpBroadcastPort, whitelist);
        Thread.sleep(200); // let the listener bind its port
        return udpBroadcastPort;
    }

    @Test
    public void headUnitAnnouncementOpensTcpSession() throws Exception {
        // A null whitelist lets any valid announcement through.
        int port = startBroadcastListener(null);

        headUnit.announce(port, "Bosch", "Demo", "BOSCH", "1.0");
        Socket phoneSide = detected.poll(5, TimeUnit.SECONDS);
        Socket headUnitSide = headUnit.accept();

        assertNotNull(phoneSide);
        assertTrue(phoneSide.isConnected());
        // getPort on the phone's socket is the remote port, which equals the port the head unit
        // listens on.
        assertEquals(headUnit.getPort(), phoneSide.getPort());
        // bytes flow both ways over the detected session
        headUnitSide.getOutputStream().write(42);
        assertEquals(42, phoneSide.getInputStream().read());
        phoneSide.close();
    }

    @Test
    public void announcementOutsideTheAccessoryWhitelistIsIgnored() throws Exception {
        // The only entry is a MANUFACTURER value in lower case, while the accepted announcement
        // below carries it in upper case, so matching ignores case.
        AccessoryWhitelist whitelist = new AccessoryWhitelist();
        Map<AccessoryWhitelist.IdentificationKey, List<String>> entry = new EnumMap<>(AccessoryWhitelist.IdentificationKey.class);
        entry.put(AccessoryWhitelist.IdentificationKey.MANUFACTURER, Arrays.asList("bosch"));
        whitelist.addIdentification(entry);
        int port = startBroadcastListener(whitelist);

        headUnit.announce(port, "OtherMaker", "Demo", "X", "1.0");
        // No socket within 700 ms counts as the announcement being ignored.
        assertNull(detected.poll(700, TimeUnit.MILLISECONDS));

        headUnit.announce(port, "BOSCH", "Demo", "X", "1.0");
        assertNotNull(detected.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void malformedAnnouncementIsIgnoredAndListeningGoesOn() throws Exception {
        int port = startBroadcastListener(null);

        // One JSON datagram lacks a hostname and the other is not JSON. Neither gives a socket,
        // and the valid announcement afterwards still does, so the listener keeps running after
        // bad input.
        headUnit.sendDatagram(port, "{\"port\":1,\"version\":1}"); // no hostname
        headUnit.sendDatagram(port, "not json at all");
        assertNull(detected.poll(700, TimeUnit.MILLISECONDS));

        headUnit.announce(port, "Bosch", "Demo", "BOSCH", "1.0");
        assertNotNull(detected.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void headUnitConnectingToThePhonesTcpPortIsDetected() throws Exception {
        int tcpPort = freeTcpPort();
        // The address provider returns no interface addresses; detection here relies on the head
        // unit connecting to tcpPort.
        NetworkDetector detector = new NetworkDetector(controller, new NetworkAddressProvider() {
            @Override
            public List<java.net.InterfaceAddress> getInterfaceAddresses() {
                return Collections.emptyList();
            }
        }, tcpPort, freeUdpPort());
        detector.start();
        Thread.sleep(200);

        headUnit.connectToPhone(tcpPort);
        Socket phoneSide = detected.poll(5, TimeUnit.SECONDS);

        assertNotNull(phoneSide);
        assertTrue(phoneSide.isConnected());
        detector.stop();
        // After stop the detector reports that it is no longer running.
        assertFalse(detector.isRunning());
    }
}
