/*
 * Each test builds packets through header(), which writes the type, a zero source and the payload
 * length. It then checks parse results, null returns for incomplete input and the bytes that
 * toBytes writes.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bosch.myspin.headunit.HeadUnitStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The protocol v1.1 and v1.2 wire codecs, fed with bytes the head-unit stand-in writes by hand
 * (header: type byte, 32-bit source, 32-bit payload length, little-endian).
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolV11V12WireTest {

    private static HeadUnitStandIn.Bytes header(int type, int payloadLength) {
        return new HeadUnitStandIn.Bytes().u8(type).u32le(0).u32le(payloadLength);
    }

    @Test
    public void headUnitVersionIsReadInBothGenerations() throws Exception {
        // Type 1 with six payload bytes parses to a v1.1 version object holding major, minor and
        // build 1.1.4. The same layout read through PacketV12x gives a version number of 120 for
        // 1.2.0.
        byte[] v11 = header(1, 6).u16le(1).u16le(1).u16le(4).toArray();
        PacketClientProtocolVersionV11x version11 = (PacketClientProtocolVersionV11x) PacketV11x.parse(v11, 0, v11.length);
        assertEquals(1, version11.version.major.getValue());
        assertEquals(1, version11.version.minor.getValue());
        assertEquals(4, version11.version.build.getValue());

        byte[] v12 = header(1, 6).u16le(1).u16le(2).u16le(0).toArray();
        PacketClientProtocolVersionV12x version12 = (PacketClientProtocolVersionV12x) PacketV12x.parse(v12, 0, v12.length);
        assertEquals(120, version12.protocolVersion.getVersionNumber());
    }

    @Test
    public void truncatedAndOverlongPacketsAreRejected() throws Exception {
        byte[] v11 = header(1, 6).u16le(1).u16le(1).u16le(4).toArray();
        // 5 bytes stop inside the header, and 12 bytes hold the header and 3 of the 6 payload
        // bytes; both return null. The array below is itself shorter than its 200-byte length
        // field and throws.
        assertNull("half a header waits for more data", PacketV11x.parse(v11, 0, 5));
        assertNull("a packet without all its payload waits for more data", PacketV11x.parse(v11, 0, 12));

        byte[] lying = header(1, 200).u16le(1).toArray();
        try {
            PacketV12x.parse(lying, 0, lying.length);
            fail("a length beyond the data must be rejected");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("less than the expected"));
        }
    }

    @Test
    public void serverPacketsOfV12AreWrittenAsTheHeadUnitReadsThem() throws Exception {
        PacketPingV12x ping = new PacketPingV12x();
        ping.pingPayload.setValue(0x01020304);
        // The ping's 4-byte payload is written little-endian, so 0x01020304 must follow the header
        // as 04 03 02 01.
        byte[] bytes = Arrays.copyOf(PacketV12x.toBytes(ping), ping.getSize());
        assertArrayEquals(header(ping.getHeader().type, 4).u32le(0x01020304).toArray(), bytes);
    }
}
