/*
 * Packets are built byte by byte with a Bytes builder, so each one is a 9-byte header followed by
 * its payload. The handshake tests feed bytes to a HandshakeReceiver wrapped around a
 * HandshakeStateMachine, whose listener appends each version it gets to versions. The parser tests
 * call Packet.parse and Packet.serialize directly. The last two tests cover TimeoutDetector on the
 * looper clock and ClientData filled from a parsed init packet.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bosch.myspin.headunit.HeadUnitStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The protocol v1.0 wire codec and the version handshake, fed with bytes the head-unit stand-in
 * writes by hand (header: type byte, 32-bit sequence, 32-bit payload length, big-endian).
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolV10WireTest {

    /**
     * Every version the listener receives, in order; a test that expects none checks that it stays
     * empty.
     */
    private final List<ClientProtocolVersion> versions = new ArrayList<>();

    /**
     * Type 1, sequence 7 and payload length 6 for the three 16-bit version parts, 15 bytes in all.
     */
    private static byte[] clientProtocolVersion(int major, int minor, int patch) {
        return new HeadUnitStandIn.Bytes().u8(1).u32be(7).u32be(6)
                .u16be(major).u16be(minor).u16be(patch).toArray();
    }

    /**
     * begin() is called before the receiver is built, so the machine already waits for a version;
     * the 5000 ms detector's delegate ignores a timeout.
     */
    private HandshakeReceiver startHandshake(HandshakeStateMachine machine) {
        machine.begin();
        return new HandshakeReceiver(machine, new TimeoutDetector(new TimeoutDetector.TimeoutDelegate() {
            @Override
            public void onTimeout() {
            }
        }, 5000));
    }

    private HandshakeStateMachine newMachine() {
        return new HandshakeStateMachine(new HandshakeStateMachine.VersionListener() {
            @Override
            public void onVersionReceived(ClientProtocolVersion version) {
                versions.add(version);
            }
        });
    }

    @Test
    public void headUnitVersionIsReadEvenWhenItArrivesInPieces() {
        HandshakeReceiver receiver = startHandshake(newMachine());
        byte[] packet = clientProtocolVersion(1, 0, 3);

        // The first 5 bytes do not even complete the 9-byte header. The other 10 complete the
        // packet, and only then is the version reported, as 103 for 1.0.3.
        receiver.receive(Arrays.copyOfRange(packet, 0, 5), 5);
        assertTrue("nothing before the packet is complete", versions.isEmpty());
        receiver.receive(Arrays.copyOfRange(packet, 5, packet.length), packet.length - 5);

        assertEquals(1, versions.size());
        assertEquals(103, versions.get(0).getVersionNumber());
    }

    @Test
    public void badBytesAndPacketsOutsideTheHandshakeAreNotTakenAsAVersion() {
        HandshakeStateMachine machine = newMachine();
        HandshakeReceiver receiver = new HandshakeReceiver(machine, new TimeoutDetector(
                new TimeoutDetector.TimeoutDelegate() {
                    @Override
                    public void onTimeout() {
                    }
                }, 5000));

        byte[] packet = clientProtocolVersion(1, 2, 0);
        // Without begin() a complete version packet is ignored; after begin(), a header with the
        // unknown type 99 and zero length is ignored too.
        receiver.receive(packet, packet.length); // handshake not begun
        assertTrue(versions.isEmpty());

        machine.begin();
        byte[] unknown = new HeadUnitStandIn.Bytes().u8(99).u32be(0).u32be(0).toArray();
        receiver.receive(unknown, unknown.length);
        assertTrue(versions.isEmpty());
    }

    @Test
    public void aVersionTheStackRejectsIsNotReadAgainWithTheNextHeadUnit() {
        HandshakeStateMachine machine = new HandshakeStateMachine(new HandshakeStateMachine.VersionListener() {
            @Override
            public void onVersionReceived(ClientProtocolVersion version) {
                versions.add(version);
                // The listener records the version before throwing, so versions holds 1.3.0 first.
                // receive is expected not to pass the exception on, since the test does not catch
                // it, and the following 1.2.0 packet must still be read and reported as 120.
                if (version.getVersionNumber() > 129) {
                    throw new IllegalStateException("unknown protocol version"); // as the stack proxy does
                }
            }
        });
        HandshakeReceiver receiver = startHandshake(machine);
        byte[] unknown = clientProtocolVersion(1, 3, 0);
        receiver.receive(unknown, unknown.length);

        byte[] known = clientProtocolVersion(1, 2, 0);
        receiver.receive(known, known.length);
        assertEquals(2, versions.size());
        assertEquals(120, versions.get(1).getVersionNumber());
    }

    @Test
    public void unknownOrTruncatedPacketsAreRejectedByTheParser() throws Exception {
        byte[] unknown = new HeadUnitStandIn.Bytes().u8(99).u32be(0).u32be(0).toArray();
        try {
            // Type 99 must be refused with a message naming the type; any exception class is
            // accepted.
            Packet.parse(unknown, 0, unknown.length);
            fail("unknown packet type must be rejected");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("99"));
        }
        // a length field promising more bytes than exist
        byte[] lying = new HeadUnitStandIn.Bytes().u8(1).u32be(0).u32be(60).u16be(1).toArray();
        try {
            // This header promises 60 payload bytes while only 2 follow, which must throw instead
            // of waiting for more data.
            Packet.parse(lying, 0, lying.length);
            fail("a packet longer than the data must be rejected");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("less than the expected"));
        }
        byte[] header = clientProtocolVersion(1, 0, 0);
        assertNull("less than a header waits for more data", Packet.parse(header, 0, 4));
    }

    @Test
    public void serverPacketsAreWrittenAsTheHeadUnitReadsThem() throws Exception {
        PacketServerProtocolAcknowledgeV10x accept = new PacketServerProtocolAcknowledgeV10x();
        accept.type = 1;
        // Only the first getSize() bytes of the serialized form are compared: type 2, sequence 0,
        // payload length 1, then the one-byte acknowledge type 1.
        byte[] bytes = Arrays.copyOf(Packet.serialize(accept), accept.getSize());
        assertArrayEquals(new HeadUnitStandIn.Bytes().u8(2).u32be(0).u32be(1).u8(1).toArray(), bytes);

        PacketServerVoiceSessionRequestV10x voice = new PacketServerVoiceSessionRequestV10x();
        voice.type = 5;
        byte[] request = Arrays.copyOf(Packet.serialize(voice), voice.getSize());
        // The voice request is parsed back to check that its header type is 62 and that its
        // payload type survives the round trip.
        PacketServerVoiceSessionRequestV10x read = (PacketServerVoiceSessionRequestV10x) Packet.parse(request, 0, request.length);
        assertEquals(62, read.getHeader().type);
        assertEquals(5, read.type);
    }

    @Test
    public void silenceDuringTheHandshakeTimesOut() throws Exception {
        final CountDownLatch timedOut = new CountDownLatch(1);
        TimeoutDetector detector = new TimeoutDetector(new TimeoutDetector.TimeoutDelegate() {
            @Override
            public void onTimeout() {
                timedOut.countDown();
            }
        }, 100);
        // start(true) arms the 100 ms detector, and 300 ms of looper time cover three periods; the
        // latch wait of up to 3 s is real time.
        detector.start(true);
        // the detector measures silence on the device clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        try {
            assertTrue(timedOut.await(3, TimeUnit.SECONDS));
        } finally {
            detector.stop();
        }
    }

    @Test
    public void headUnitInitFillsTheClientData() throws Exception {
        byte[] name = "Demo IVI".getBytes("UTF-8");
        // The length field is the payload size, 1 + 2 + 8 name bytes + 2 + 2 + 3 + 4 = 22,
        // computed from the name array so it follows the name.
        byte[] init = new HeadUnitStandIn.Bytes().u8(11).u32be(2).u32be(1 + 2 + name.length + 2 + 2 + 3 + 4)
                .u8(1).u16be(name.length).raw(name) // name, UTF-8
                .u16be(800).u16be(480)                 // screen size in pixels
                .u8(0).u8(2).u8(1)                     // compression NONE, RGB565, big endian
                .u32be(3)                              // phone call and route guidance
                .toArray();
        PacketClientInit packet = (PacketClientInit) Packet.parse(init, 0, init.length);
        ClientData clientData = new ClientData(new ClientProtocolVersion(1, 0, 3));
        // ConnectionHolder is a process-wide singleton, reset before the packet is applied.
        ConnectionHolder.getInstance().reset();
        clientData.updateFromPacket(packet);

        assertEquals("Demo IVI", clientData.getName());
        assertEquals(800, clientData.getWidth());
        assertEquals(480, clientData.getHeight());
        assertEquals(2, clientData.getPixelFormat());
        assertEquals(1, clientData.getPixelEndianness());
        assertEquals(0, clientData.getCompressionType());
        assertTrue(clientData.hasPhoneCallCapability());
        assertTrue(clientData.hasRouteGuidanceCapability());
        // The protocol fields still give 103, the version passed to the constructor, after the
        // init packet has been applied.
        assertEquals(103, new ClientProtocolVersion(clientData.getProtocolMajor(), clientData.getProtocolMinor(),
                clientData.getProtocolRevision()).getVersionNumber());
    }
}
