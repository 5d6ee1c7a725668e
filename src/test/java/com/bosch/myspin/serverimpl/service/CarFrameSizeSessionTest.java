package com.bosch.myspin.serverimpl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.keyboardlib.ScreenCaptureManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * While a 1.2 session runs, the app's activity shown on the car is laid out at the car's frame size,
 * so a view filling the activity fills the car's frame, whatever its size; the activity gets its
 * own size back when the session ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CarFrameSizeSessionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionHandshakeTest session = new SessionHandshakeTest();

    @After
    public void tearDown() throws InterruptedException {
        // The shared session helper owns the service and the head-unit executor, so its teardown
        // ends whatever each test left running.
        session.tearDown();
    }

    @Test
    public void aViewFillingTheActivityFillsA1024x600Frame() throws Exception {
        assertFillsTheFrame(1024, 600);
    }

    @Test
    public void aViewFillingTheActivityFillsA482x282Frame() throws Exception {
        assertFillsTheFrame(482, 282);
    }

    private void assertFillsTheFrame(final int width, final int height) throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            // The car's frame width and height go into the handshake, which is what makes the
            // service lay the captured activity out at that size rather than at the phone's.
            session.connectV12x(headUnit, 0, width, height);
            // the app: the server SDK bound to the service, a screen split blue | yellow on top
            ScreenCaptureManager.setViewCaptureEnabled(true);
            session.bindServerSdk();
            ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
            LinearLayout split = new LinearLayout(screen.get());
            View blue = new View(screen.get());
            blue.setBackgroundColor(Color.BLUE);
            split.addView(blue, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            View yellow = new View(screen.get());
            yellow.setBackgroundColor(Color.YELLOW);
            split.addView(yellow, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            screen.get().setContentView(split);
            // Kept so its size can be checked once the session has ended, when it must match the
            // phone's display metrics again.
            View phoneWindow = screen.get().getWindow().getDecorView();
            screen.start().resume().visible();
            // Robolectric runs no draw pass after the window's relayout; the platform's draw tells
            // the capturer (its draw listener), and the service's next frame request takes the new frame
            phoneWindow.getViewTreeObserver().dispatchOnDraw();
            // Ten rounds of 50 ms of simulated main-looper time plus 20 ms of real sleep let the
            // capture work on other threads take the drawn frame before it is requested.
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }

            byte[] update = session.await(session.headUnitSide.submit(new Callable<byte[]>() {
                @Override
                public byte[] call() throws Exception {
                    // The length field 9 matches the payload written after it: four 16-bit values
                    // (0, 0, width, height) plus one byte.
                    headUnit.write(new HeadUnitStandIn.Bytes().u8(25).u32le(0).u32le(9)
                            .u16le(0).u16le(0).u16le(width).u16le(height).u8(0).toArray());
                    // The payload comes back without its 9-byte packet header, so the offsets
                    // below count from the payload's first byte.
                    return SessionHandshakeTest.readUntilLe(headUnit, 26);
                }
            }));
            ByteBuffer in = ByteBuffer.wrap(update).order(ByteOrder.LITTLE_ENDIAN);
            // 1 + 8 + 1 + 1 + 4 + 3 = 18, so the getInt below reads the little-endian JPEG length
            // and leaves the position on the JPEG's first byte.
            in.position(1 + 8 + 1 + 1 + 4 + 3); // one rectangle: bounds, JPEG, pixel format, endianness, 3 more bytes
            int length = in.getInt();
            Bitmap frame = BitmapFactory.decodeByteArray(update, in.position(), length);
            // The frame is also saved as a PNG under target for a look by eye; if the file cannot
            // be written, the test fails.
            try (FileOutputStream png = new FileOutputStream("target/car-frame-" + width + "x" + height + ".png")) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            assertEquals(width, frame.getWidth());
            assertEquals(height, frame.getHeight());
            // Each probe is 3 or 4 pixels in from an edge or the split. At 1024x600 they are (3,3)
            // and (508,596) in blue and (516,3) and (1020,596) in yellow, clear of the seam where
            // JPEG blends the two colours.
            assertColor(Color.BLUE, frame.getPixel(3, 3));
            assertColor(Color.BLUE, frame.getPixel(width / 2 - 4, height - 4));
            assertColor(Color.YELLOW, frame.getPixel(width / 2 + 4, 3));
            assertColor(Color.YELLOW, frame.getPixel(width - 4, height - 4));

            // Ending the session must undo the car layout; idling the main looper lets that
            // relayout run before the window's size is read.
            SessionHandshakeTest.stopService(session.service);
            // Cleared after the stop, so the shared session no longer holds the service stopped
            // here.
            session.service = null;
            shadowOf(Looper.getMainLooper()).idle();
            DisplayMetrics phone = app.getResources().getDisplayMetrics();
            assertEquals("the phone's width again", phone.widthPixels, phoneWindow.getWidth());
            assertEquals("the phone's height again", phone.heightPixels, phoneWindow.getHeight());
        }
    }

    /**
     * JPEG is lossy, so each of red, green and blue may differ from the expected colour by at most
     * 39; the failure message shows the pixel in hex.
     */
    private static void assertColor(int expected, int pixel) {
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(expected) - Color.red(pixel)) < 40
                && Math.abs(Color.green(expected) - Color.green(pixel)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(pixel)) < 40);
    }
}
