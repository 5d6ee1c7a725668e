/*
 * Runs a protocol 1.0.x session over a real local TCP socket, with the test playing the head
 * unit's side. Packets have a 9-byte big-endian header: a type byte, a four-byte field the reader
 * skips, and a four-byte payload length. Delegate callbacks and handshake callbacks arrive on the
 * connector's threads and are recorded as strings in a blocking queue, which the test thread polls
 * with five-second timeouts. startSession must finish before a test writes runtime packets,
 * because it sets the stack field and waits for the runtime event.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.serverimpl.service.ServiceContextHolder;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A protocol 1.0.x session against the head-unit stand-in: the handshake stack reads the version,
 * the 1.0.x stack takes over the running connection (as the stack proxy and the connection manager
 * join them), the head unit's init brings the session to its runtime state, and the head unit
 * hanging up reports the disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitV10SessionTest {

    /**
     * Written by connector threads and polled by the test thread. The queue also ensures that the
     * stack field, set before "version 103" is queued, is visible after that event is polled.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private MySpinStack stack;

    /** Reads one v1.0 packet (9-byte big-endian header) and returns its type and payload. */
    private static Object[] readPacket(HeadUnitStandIn headUnit) throws Exception {
        ByteBuffer header = ByteBuffer.wrap(headUnit.read(9));
        // The type byte is masked to 0–255 so that values above 127 stay positive.
        int type = header.get() & 0xFF;
        header.getInt();
        int length = header.getInt();
        return new Object[] {type, headUnit.read(length)};
    }

    /** Reads packets until one of the given type arrives (heartbeat pings may come between). */
    private static byte[] readUntil(HeadUnitStandIn headUnit, int type) throws Exception {
        // Allows up to 20 unrelated packets, such as heartbeats, before failing with an
        // AssertionError instead of blocking forever.
        for (int i = 0; i < 20; i++) {
            Object[] packet = readPacket(headUnit);
            if ((Integer) packet[0] == type) {
                return (byte[]) packet[1];
            }
        }
        throw new AssertionError("no packet of type " + type);
    }

    /** Runs the 1.0.3 handshake and the head unit's init until the session is in its runtime state. */
    private NetworkConnector startSession(HeadUnitStandIn headUnit) throws Exception {
        ServiceContextHolder.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Resets the connection holder singleton before each session.
        ConnectionHolder.getInstance().reset();
        // The client socket connects first; the listen backlog completes the connection, so the
        // accept that follows returns without waiting.
        Socket phoneSide = new Socket(headUnit.getHost(), headUnit.getPort());
        headUnit.accept();
        final NetworkConnector connector = new NetworkConnector(phoneSide);
        final MySpinEventDelegate delegate = new RecordingDelegate();
        MySpinHandshakeStack handshake = new MySpinHandshakeStack(new MySpinHandshakeStack.ProtocolVersionHandler() {
            @Override
            public void handleProtocolVersion(ClientProtocolVersion version) {
                events.add("version " + version.getVersionNumber());
                // Builds the 1.0.x stack for the version the handshake read. Handing its protocol
                // handler to the connector moves the running socket over to it.
                stack = new MySpinStackV10x(this, version);
                stack.setEventDelegate(delegate);
                connector.setChannelFactory(stack.getProtocolHandler());
            }

            @Override
            public void onVersionError() {
                events.add("back to handshake");
            }
        });
        handshake.setEventDelegate(delegate);
        // start returns true once the connector is running with the handshake handler.
        assertTrue(connector.start(handshake.getProtocolHandler()));
        headUnit.read(13); // the phone's greeting ping

        // A type-1 packet with a 6-byte payload of three big-endian 16-bit values, 1, 0 and 3,
        // which the handler reports as version 103.
        headUnit.write(new HeadUnitStandIn.Bytes().u8(1).u32be(0).u32be(6)
                .u16be(1).u16be(0).u16be(3).toArray());
        assertEquals("version 103", events.poll(5, TimeUnit.SECONDS));
        // the 1.0.x stack accepts the client and asks for its init
        assertEquals(1, readUntil(headUnit, 2)[0]);

        byte[] name = "Demo IVI".getBytes("UTF-8");
        // Declared length 1 + 2 + 8 + 2 + 2 + 3 + 4 = 22 bytes for the 8-byte name, matching the
        // fields written: one byte, a 16-bit length, the name, 800 and 480, three single bytes and
        // a 32-bit value.
        headUnit.write(new HeadUnitStandIn.Bytes().u8(11).u32be(1).u32be(1 + 2 + name.length + 2 + 2 + 3 + 4)
                .u8(1).u16be(name.length).raw(name).u16be(800).u16be(480).u8(0).u8(2).u8(1).u32be(3)
                .toArray());
        assertEquals(1, readUntil(headUnit, 12)[0]); // initialized
        readUntil(headUnit, 14);                     // server info
        // poll returns null after five seconds without the event, which fails the assert rather
        // than hanging the test.
        assertEquals("runtime", events.poll(5, TimeUnit.SECONDS));
        return connector;
    }

    @Test
    public void handshakeReachesTheRuntimeStateAndHangingUpDisconnects() throws Exception {
        try (HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            NetworkConnector connector = startSession(headUnit);

            headUnit.close();
            // Closing the head unit's socket is the hang-up that triggers the disconnect report.
            assertEquals("connected false", events.poll(5, TimeUnit.SECONDS));
            // a heartbeat failing on the closed socket may report the disconnect once more
            String next = events.poll(5, TimeUnit.SECONDS);
            while ("connected false".equals(next)) {
                next = events.poll(5, TimeUnit.SECONDS);
            }
            assertEquals("back to handshake", next);
            // Waits up to 40 × 50 ms = 2 s for the connector to stop on its own thread.
            for (int i = 0; i < 40 && connector.isRunning(); i++) {
                Thread.sleep(50);
            }
            assertFalse(connector.isRunning());
        }
    }

    @Test
    public void touchesAndSoftKeysOfTheHeadUnitReachTheDelegate() throws Exception {
        try (HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            startSession(headUnit);

            // one touch: type 2, at (100, 200), timestamp 5
            headUnit.write(new HeadUnitStandIn.Bytes().u8(33).u32be(2).u32be(1 + 9)
                    .u8(1).u8(2).u16be(100).u16be(200).u32be(5).toArray());
            // The delegate records count, type[0], x[0], y[0] and id[0], in that order.
            assertEquals("touch 1 1 100 200 5", events.poll(5, TimeUnit.SECONDS));
            // soft key 1 (home) released
            headUnit.write(new HeadUnitStandIn.Bytes().u8(31).u32be(3).u32be(2).u8(1).u8(2).toArray());
            assertEquals("softkey 1 2", events.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void anAppComingToTheFrontTellsTheHeadUnitThatTheTransitionAndTheInactivityEnd() throws Exception {
        try (HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            startSession(headUnit);

            // an app is shown on the car's screen (as MySpinService does when a client turns visible)
            stack.sendFlag(true);
            // Both answers are type-36 packets and must arrive in this order; readUntil skips any
            // packets between them.
            assertArrayEquals(new byte[] {2, 0}, readUntil(headUnit, 36)); // transition ends
            assertArrayEquals(new byte[] {3, 0}, readUntil(headUnit, 36)); // inactivity ends
        }
    }

    /**
     * Records only connection changes, the runtime start, touch events and soft-key events; the
     * other callbacks do nothing, and getVehicleDataManager returns null.
     */
    private class RecordingDelegate implements MySpinEventDelegate {
        @Override
        public void onVoiceSessionStatus(int sessionState, int sessionConstraint) {
        }

        @Override
        public void onVoiceSupportInfo(int supportState, int supportConstraint) {
        }

        @Override
        public void onTouchEvent(int[] type, int[] x, int[] y, int[] id, int count) {
            events.add("touch " + count + " " + type[0] + " " + x[0] + " " + y[0] + " " + id[0]);
        }

        @Override
        public void onSoftKeyEvent(int keyCode, int keyAction) {
            events.add("softkey " + keyCode + " " + keyAction);
        }

        @Override
        public void onFrameRequestChanged(boolean enabled) {
        }

        @Override
        public void onEndpointMacAddressReceived(String macAddress) {
        }

        @Override
        public void onPhoneCallStatus(int status) {
        }

        @Override
        public void onRuntimeStarted() {
            events.add("runtime");
        }

        @Override
        public void onBundleReceived(Bundle bundle) {
        }

        @Override
        public void onMessageReceived(ClientId clientId, Message message) {
        }

        @Override
        public void onAppIconRequest(AppIconInfo appInfo) {
        }

        @Override
        public void onAppStartRequest(String appName) {
        }

        @Override
        public void onFocusControlEvent(MySpinFocusControlEvent mySpinFocusControlEvent) {
        }

        @Override
        public void onPushToTalk() {
        }

        @Override
        public VehicleDataManager getVehicleDataManager() {
            return null;
        }

        @Override
        public void onClientSettingsChanged() {
        }

        @Override
        public void onCompressionOverride(int compression) {
        }

        @Override
        public void onAudioResponse(int requestId, AudioFocusEvent event, AudioFocusReason reason) {
        }

        @Override
        public void onAudioTypeRequest(AudioType audioType) {
        }

        @Override
        public void onConnectionChanged(boolean isActive) {
            events.add("connected " + isActive);
        }
    }
}
