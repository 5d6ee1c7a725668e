/*
 * Runs a real socket pair, with the test acting as the phone through NetworkConnector and
 * HeadUnitStandIn acting as the head unit. The DataChannelFactory ties the connector to a
 * HandshakeStateMachine. Creating the receiver begins the machine, closing the connection ends it
 * and releases the latch, and parsed versions land in a queue the test polls. The test checks the
 * greeting bytes, sends a version message, closes the head unit and waits for the disconnected
 * broadcast.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.serverimpl.service.ServiceContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The phone's TCP session with the head-unit stand-in: the network connector greets the head unit
 * with a ping, hands the received bytes to the handshake receiver (as the handshake stack wires
 * it) and, when the head unit hangs up, closes the session and sends the disconnected broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitTcpSessionTest {

    @Test
    public void sessionGreetsReadsTheVersionAndEndsWithTheDisconnectedBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the application as the service context before any connector is created.
        ServiceContextHolder.getInstance().setContext(app);
        // Capacity 2 leaves room for one unexpected extra version; add throws once the queue is
        // full.
        final BlockingQueue<ClientProtocolVersion> versions = new ArrayBlockingQueue<>(2);
        final CountDownLatch closed = new CountDownLatch(1);
        final HandshakeStateMachine machine = new HandshakeStateMachine(new HandshakeStateMachine.VersionListener() {
            @Override
            public void onVersionReceived(ClientProtocolVersion version) {
                versions.add(version);
            }
        });
        final HandshakeReceiver receiver = new HandshakeReceiver(machine, new TimeoutDetector(
                new TimeoutDetector.TimeoutDelegate() {
                    @Override
                    public void onTimeout() {
                    }
                }, 5000));
        DataChannelFactory handshakeChannel = new DataChannelFactory() {
            @Override
            public Receiver createReceiver(Transmitter transmitter, boolean isAoap) {
                // The machine must be begun before the receiver gets bytes, so it is started when
                // the connector asks for the receiver.
                machine.begin();
                return receiver;
            }

            @Override
            public void onConnectionClosed() {
                machine.end();
                closed.countDown();
            }

            @Override
            public Receiver createBufferedReceiver(Transmitter transmitter, boolean isAoap) {
                return receiver;
            }
        };

        try (HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            // The connection is made before accept; the listening socket queues it, so accept
            // returns at once.
            Socket phoneSide = new Socket(headUnit.getHost(), headUnit.getPort());
            headUnit.accept();
            NetworkConnector connector = new NetworkConnector(phoneSide);
            assertEquals("NET", connector.getConnectionType());
            assertTrue(connector.start(handshakeChannel));

            // the phone's greeting: a v1.1/v1.2 ping with a zero payload
            assertArrayEquals(new HeadUnitStandIn.Bytes().u8(128).u32le(0).u32le(4).u32le(0).toArray(),
                    headUnit.read(13));

            // One byte 1, big-endian 32-bit fields 0 and 6, then six payload bytes holding the
            // 16-bit values 1, 2 and 0, which must come back as version number 120.
            headUnit.write(new HeadUnitStandIn.Bytes().u8(1).u32be(0).u32be(6)
                    .u16be(1).u16be(2).u16be(0).toArray());
            // Waits up to 5 s; a timeout yields null and fails at the next line.
            ClientProtocolVersion version = versions.poll(5, TimeUnit.SECONDS);
            assertEquals(120, version.getVersionNumber());

            // Closing the head-unit side ends the connector's session, which must call
            // onConnectionClosed and stop the connector.
            headUnit.close();
            assertTrue(closed.await(5, TimeUnit.SECONDS));
            assertFalse(connector.isRunning());
        }
        // the broadcast follows the closing of the streams on the connector's thread
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Up to 40 polls of 50 ms, about 2 s.
        for (int i = 0; i < 40 && broadcasts.isEmpty(); i++) {
            Thread.sleep(50);
            broadcasts = shadowOf(app).getBroadcastIntents();
        }
        // Only the last broadcast is checked, so it must be the disconnect.
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.bosch.myspin.action.ACTION_ON_MYSPIN_DISCONNECTED", last.getAction());
        // The default is true, so a missing extra fails too; the extra must be present and false.
        assertFalse(last.getBooleanExtra("com.bosch.myspin.KEY_USER_REQUESTED_DISCONNECT", true));
    }
}
