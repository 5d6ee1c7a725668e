package com.bosch.myspin.serverimpl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.keyboardlib.ConnectionHolder;
import com.bosch.myspin.keyboardlib.MySpinServiceInit;
import com.bosch.myspin.keyboardlib.ScreenCaptureManager;
import com.bosch.myspin.serversdk.ConnectionStateNames;
import com.bosch.myspin.serversdk.MySpinServerSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Screen streaming of a live session: the service connected to the head-unit stand-in, the app's
 * screen on the phone registered through the server SDK; on the head unit's framebuffer update
 * request the screen arrives as a framebuffer update in the protocol generation's format, in the
 * head unit's size, pixel format and compression.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamSessionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorService headUnitSide = Executors.newSingleThreadExecutor();
    private ServiceController<MySpinService> service;

    @After
    public void tearDown() throws InterruptedException {
        MySpinServerSdk.getInstance().release();
        if (service != null) {
            SessionHandshakeTest.stopService(service);
        }
        headUnitSide.shutdownNow();
        ConnectionHolder.getInstance().reset();
    }

    private <T> T await(Future<T> headUnitStep) throws Exception {
        for (int i = 0; i < 400 && !headUnitStep.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return headUnitStep.get();
    }

    /** Reads packets (9-byte header: type, source, length) until one of the type arrives. */
    private static byte[] readUntil(HeadUnitStandIn headUnit, int type, ByteOrder order) throws Exception {
        for (int i = 0; i < 200; i++) {
            ByteBuffer header;
            try {
                header = ByteBuffer.wrap(headUnit.read(9)).order(order);
            } catch (SocketTimeoutException quiet) {
                continue;
            }
            int packetType = header.get() & 0xFF;
            header.getInt();
            byte[] payload = headUnit.read(header.getInt());
            if (packetType == type) {
                return payload;
            }
        }
        throw new AssertionError("no packet of type " + type);
    }

    /** Starts the service on a TCP session with the head unit, with the launcher's settings. */
    private void startService(HeadUnitStandIn headUnit) throws Exception {
        Socket phoneSide = new Socket(headUnit.getHost(), headUnit.getPort());
        headUnit.accept();
        ConnectionHolder.getInstance().setSocket(phoneSide);
        service = Robolectric.buildService(MySpinService.class,
                new Intent("com.bosch.myspin.ACTION_START_MYSPIN_SERVICE")
                        .putExtra("com.bosch.myspin.EXTRA_DETECTED_NETWORK", true)
                        .putExtra("com.bosch.myspin.EXTRA_MYSPIN_SERVICE_NOTIFICATION", new Notification()))
                .create().startCommand(0, 1);
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        Bundle settings = new Bundle();
        settings.putParcelable("com.bosch.myspin.EXTRA_LAUNCHER_INTENT", new Intent("com.bosch.myspin.INTENT_LAUNCHER_HOME"));
        MySpinServiceInit.MySpinServiceInitStub.asInterface(service.get().onBind(
                new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_INIT_INTERFACE")
                        .setComponent(new ComponentName(app, MySpinService.class)))).applySettings(settings);
    }

    private void awaitConnected() throws InterruptedException {
        for (int i = 0; i < 200 && MySpinService.getConnectionState() != ConnectionStateNames.STATE_CONNECTED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(ConnectionStateNames.STATE_CONNECTED, MySpinService.getConnectionState());
    }

    /** The app: the server SDK bound to the service, a red screen on top. */
    private void showRedScreen() {
        Intent bind = new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MySpinService.class), service.get().onBind(bind));
        ScreenCaptureManager.setViewCaptureEnabled(true);
        MySpinServerSdk.getInstance().setActive(true);
        MySpinServerSdk.getInstance().setEnabled(true);
        MySpinServerSdk.getInstance().setApplication(app);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        View content = new View(screen.get());
        content.setBackgroundColor(Color.RED);
        screen.get().setContentView(content);
        screen.start().resume().visible();
    }

    @Test
    public void v10xGetsTheAppOnScreenAsRawFramebufferUpdateInItsSizeAndPixelFormat() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            startService(headUnit);
            // 1.0.3 handshake: a 400 x 240 head unit, uncompressed RGB565 big endian
            await(headUnitSide.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    headUnit.read(13);
                    headUnit.write(new HeadUnitStandIn.Bytes().u8(1).u32be(0).u32be(6)
                            .u16be(1).u16be(0).u16be(3).toArray());
                    readUntil(headUnit, 2, ByteOrder.BIG_ENDIAN);
                    byte[] name = "Demo IVI".getBytes("UTF-8");
                    headUnit.write(new HeadUnitStandIn.Bytes().u8(11).u32be(1)
                            .u32be(1 + 2 + name.length + 2 + 2 + 3 + 4)
                            .u8(1).u16be(name.length).raw(name).u16be(400).u16be(240).u8(0).u8(2).u8(1).u32be(3)
                            .toArray());
                    readUntil(headUnit, 14, ByteOrder.BIG_ENDIAN);
                    return null;
                }
            }));
            awaitConnected();
            showRedScreen();

            // the head unit asks for the whole screen and gets it
            byte[] update = await(headUnitSide.submit(new Callable<byte[]>() {
                @Override
                public byte[] call() throws Exception {
                    headUnit.write(new HeadUnitStandIn.Bytes().u8(25).u32be(4).u32be(9)
                            .u16be(0).u16be(0).u16be(400).u16be(240).u8(0).toArray());
                    return readUntil(headUnit, 26, ByteOrder.BIG_ENDIAN);
                }
            }));
            ByteBuffer in = ByteBuffer.wrap(update);
            assertEquals(1, in.get());            // one rectangle
            assertEquals(0, in.getShort());       // x
            assertEquals(0, in.getShort());       // y
            assertEquals(400, in.getShort());     // width
            assertEquals(240, in.getShort());     // height
            assertEquals(400 * 240 * 2, in.getInt());
            // a pixel well inside the app's content: red in RGB565, big endian
            int pixel = in.position() + (200 * 400 + 100) * 2;
            assertEquals((byte) 0xF8, update[pixel]);
            assertEquals((byte) 0x00, update[pixel + 1]);
        }
    }

    @Test
    public void v12xGetsTheAppOnScreenAsJpegFramebufferUpdate() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            startService(headUnit);
            // 1.2.0 handshake: an 800 x 480 head unit supporting JPEG
            await(headUnitSide.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    headUnit.read(13);
                    headUnit.write(new HeadUnitStandIn.Bytes().u8(1).u32be(0).u32be(6)
                            .u16be(1).u16be(2).u16be(0).toArray());
                    readUntil(headUnit, 2, ByteOrder.LITTLE_ENDIAN);
                    byte[] name = "Demo IVI".getBytes("UTF-8");
                    byte[] init = new HeadUnitStandIn.Bytes()
                            .u8(0).u16le(name.length).raw(name)          // device name
                            .u16le(800).u16le(480).u16le(800).u16le(480)  // screen and resolution
                            .u32le(0)                                     // capabilities
                            .u8(0).u8(1).u32le(0).u8(0)                   // frame properties
                            .u32le(1)                                     // supported compressions: JPEG
                            .u8(0)                                        // no settings
                            .u8(0)                                        // no focus control
                            .toArray();
                    headUnit.write(new HeadUnitStandIn.Bytes().u8(11).u32le(0).u32le(init.length).raw(init).toArray());
                    headUnit.write(new HeadUnitStandIn.Bytes().u8(17).u32le(0).u32le(1).u8(1).toArray());
                    readUntil(headUnit, 18, ByteOrder.LITTLE_ENDIAN);
                    return null;
                }
            }));
            awaitConnected();
            showRedScreen();

            byte[] update = await(headUnitSide.submit(new Callable<byte[]>() {
                @Override
                public byte[] call() throws Exception {
                    headUnit.write(new HeadUnitStandIn.Bytes().u8(25).u32le(0).u32le(9)
                            .u16le(0).u16le(0).u16le(800).u16le(480).u8(0).toArray());
                    return readUntil(headUnit, 26, ByteOrder.LITTLE_ENDIAN);
                }
            }));
            ByteBuffer in = ByteBuffer.wrap(update).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals(1, in.get());            // one rectangle
            assertEquals(0, in.getShort());       // left
            assertEquals(0, in.getShort());       // top
            assertEquals(800, in.getShort());     // right
            assertEquals(480, in.getShort());     // bottom
            assertEquals("JPEG", 1, in.get());
            in.get();                             // pixel format
            in.getInt();                          // endianness
            in.get();
            in.get();
            in.get();
            int length = in.getInt();
            assertEquals(in.remaining(), length);
            Bitmap frame = BitmapFactory.decodeByteArray(update, in.position(), length);
            assertEquals(800, frame.getWidth());
            assertEquals(480, frame.getHeight());
            int pixel = frame.getPixel(100, 100);
            assertTrue("red, was " + Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
        }
    }
}
