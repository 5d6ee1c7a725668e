/*
 * Runs a full session against HeadUnitStandIn and checks the framebuffer update the phone sends
 * back for a full-screen request. The handshake, the server SDK binding, the head-unit executor
 * and the waiting come from a SessionHandshakeTest instance, whose tearDown this class calls. Each
 * test connects with one protocol generation, puts a red activity on screen, sends the request
 * through requestFrame and then parses the reply. The v10x reply is big endian with raw RGB565
 * pixels, and the v12x reply is little endian with a JPEG payload.
 */
package com.bosch.myspin.serverimpl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.keyboardlib.ScreenCaptureManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;

/**
 * Screen streaming of a live session: the service connected to the head-unit stand-in, the app's
 * screen on the phone registered through the server SDK; on the head unit's framebuffer update
 * request the screen arrives as a framebuffer update in the protocol generation's format, in the
 * head unit's size, pixel format and compression.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamSessionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used as a helper object: it owns the connection, the headUnitSide executor and the await
     * helper.
     */
    private final SessionHandshakeTest session = new SessionHandshakeTest();

    @After
    public void tearDown() throws InterruptedException {
        session.tearDown();
    }

    /** Reads packets (9-byte header: type, source, length) until one of the type arrives. */
    private static byte[] readUntil(HeadUnitStandIn headUnit, int type, ByteOrder order) throws Exception {
        // Up to 200 header reads. A read timeout counts as a round and is retried, so a silent
        // session ends in the AssertionError instead of hanging.
        for (int i = 0; i < 200; i++) {
            ByteBuffer header;
            try {
                header = ByteBuffer.wrap(headUnit.read(9)).order(order);
            } catch (SocketTimeoutException quiet) {
                continue;
            }
            int packetType = header.get() & 0xFF;
            // The source field is skipped, because only the type and the length decide what
            // happens.
            header.getInt();
            // The payload is read whole even for unwanted types, so the next read starts on a
            // header again.
            byte[] payload = headUnit.read(header.getInt());
            if (packetType == type) {
                return payload;
            }
        }
        throw new AssertionError("no packet of type " + type);
    }

    /** The head unit asks for the whole screen and gets it. */
    private byte[] requestFrame(final HeadUnitStandIn headUnit, final byte[] request, final ByteOrder order)
            throws Exception {
        // The write and the blocking reads run on the head-unit executor while session.await waits
        // for their result. 26 is the packet type whose payload the tests then parse as the
        // framebuffer update.
        return session.await(session.headUnitSide.submit(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                headUnit.write(request);
                return readUntil(headUnit, 26, order);
            }
        }));
    }

    /** The app: the server SDK bound to the service, a red screen on top. */
    private void showRedScreen() {
        // View capture is a global switch, turned on before the SDK is bound and the screen is
        // shown.
        ScreenCaptureManager.setViewCaptureEnabled(true);
        session.bindServerSdk();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        View content = new View(screen.get());
        content.setBackgroundColor(Color.RED);
        screen.get().setContentView(content);
        // start, resume and visible attach the red view to a shown window, so there is something
        // on screen to capture.
        screen.start().resume().visible();
    }

    @Test
    public void v10xGetsTheAppOnScreenAsRawFramebufferUpdateInItsSizeAndPixelFormat() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            session.connectV10x(headUnit); // an 800 x 480 head unit, uncompressed RGB565 big endian
            showRedScreen();

            // Header of type 25, a 4-byte source and length 9, followed by the 9-byte payload: x,
            // y, width and height as u16, which is 8 bytes, plus one u8, covering 0,0 to 800 x
            // 480.
            byte[] update = requestFrame(headUnit, new HeadUnitStandIn.Bytes().u8(25).u32be(4).u32be(9)
                    .u16be(0).u16be(0).u16be(800).u16be(480).u8(0).toArray(), ByteOrder.BIG_ENDIAN);
            ByteBuffer in = ByteBuffer.wrap(update);
            assertEquals(1, in.get());            // one rectangle
            assertEquals(0, in.getShort());       // x
            assertEquals(0, in.getShort());       // y
            assertEquals(800, in.getShort());     // width
            assertEquals(480, in.getShort());     // height
            // The pixel byte count is 800 * 480 pixels at 2 bytes each, which is 768000.
            assertEquals(800 * 480 * 2, in.getInt());
            // a pixel well inside the app's content: red in RGB565, big endian
            int pixel = in.position() + (200 * 800 + 100) * 2;
            assertEquals((byte) 0xF8, update[pixel]);
            assertEquals((byte) 0x00, update[pixel + 1]);
        }
    }

    @Test
    public void v12xGetsTheAppOnScreenAsJpegFramebufferUpdate() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            session.connectV12x(headUnit, 0); // an 800 x 480 head unit supporting JPEG
            showRedScreen();

            // Same request in little-endian form, with 0 in the source field.
            byte[] update = requestFrame(headUnit, new HeadUnitStandIn.Bytes().u8(25).u32le(0).u32le(9)
                    .u16le(0).u16le(0).u16le(800).u16le(480).u8(0).toArray(), ByteOrder.LITTLE_ENDIAN);
            ByteBuffer in = ByteBuffer.wrap(update).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(1, in.get());            // one rectangle
            // This generation sends right and bottom edges instead of width and height, and for a
            // full screen from 0,0 the numbers are the same.
            assertEquals(0, in.getShort());       // left
            assertEquals(0, in.getShort());       // top
            assertEquals(800, in.getShort());     // right
            assertEquals(480, in.getShort());     // bottom
            assertEquals("JPEG", 1, in.get());
            // Pixel format, endianness and three single bytes are skipped; only the JPEG length
            // after them is checked.
            in.get();                             // pixel format
            in.getInt();                          // endianness
            in.get();
            in.get();
            in.get();
            int length = in.getInt();
            // The JPEG must fill the rest of the payload exactly, with nothing after it.
            assertEquals(in.remaining(), length);
            Bitmap frame = BitmapFactory.decodeByteArray(update, in.position(), length);
            assertEquals(800, frame.getWidth());
            assertEquals(480, frame.getHeight());
            int pixel = frame.getPixel(100, 100);
            // JPEG is lossy, so red is checked by a range rather than an exact value.
            assertTrue("red, was " + Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
        }
    }
}
