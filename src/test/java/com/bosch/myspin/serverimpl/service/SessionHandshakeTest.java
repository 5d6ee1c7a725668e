package com.bosch.myspin.serverimpl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.keyboardlib.ConnectionHolder;
import com.bosch.myspin.keyboardlib.MySpinServiceInit;
import com.bosch.myspin.serversdk.ConnectionStateNames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A session of the mySPIN service with the head-unit stand-in, from the TCP connection to the
 * connected state: the handshake picks the protocol generation, the head unit's init brings the
 * session to its runtime state, the launcher's settings start the service, and the service then
 * broadcasts that it is connected and opens the launcher home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionHandshakeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorService headUnitSide = Executors.newSingleThreadExecutor();
    private ServiceController<MySpinService> service;

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        headUnitSide.shutdownNow();
        ConnectionHolder.getInstance().reset();
    }

    /**
     * Robolectric hands out file descriptors (shared memory, the USB accessory) through reflection
     * into java.io.FileDescriptor, which needs the test JVM to run with
     * --add-opens java.base/java.io=ALL-UNNAMED; without it the test is skipped.
     */
    static void assumeFileDescriptorsOpen() {
        boolean open;
        try {
            java.io.FileDescriptor.class.getDeclaredField("fd").setAccessible(true);
            open = true;
        } catch (RuntimeException | NoSuchFieldException e) {
            open = false;
        }
        org.junit.Assume.assumeTrue("needs --add-opens java.base/java.io=ALL-UNNAMED", open);
    }

    /** Runs the main looper until the head unit's side is done. */
    private <T> T await(Future<T> headUnitStep) throws Exception {
        for (int i = 0; i < 200 && !headUnitStep.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return headUnitStep.get();
    }

    private void awaitState(int state) throws InterruptedException {
        for (int i = 0; i < 200 && MySpinService.getConnectionState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(ConnectionStateNames.getStateName(state),
                ConnectionStateNames.getStateName(MySpinService.getConnectionState()));
    }

    /** Reads one v1.0 packet (9-byte big-endian header) and returns its type and payload. */
    private static Object[] readPacket(HeadUnitStandIn headUnit) throws Exception {
        ByteBuffer header = ByteBuffer.wrap(headUnit.read(9));
        int type = header.get() & 0xFF;
        header.getInt();
        int length = header.getInt();
        return new Object[] {type, headUnit.read(length)};
    }

    private static byte[] readUntil(HeadUnitStandIn headUnit, int type) throws Exception {
        for (int i = 0; i < 20; i++) {
            Object[] packet = readPacket(headUnit);
            if ((Integer) packet[0] == type) {
                return (byte[]) packet[1];
            }
        }
        throw new AssertionError("no packet of type " + type);
    }

    /** Starts the service on a TCP session with the head unit, as the detector hands it over. */
    private void startService(HeadUnitStandIn headUnit) throws Exception {
        Socket phoneSide = new Socket(headUnit.getHost(), headUnit.getPort());
        headUnit.accept();
        ConnectionHolder.getInstance().setSocket(phoneSide);
        Intent start = new Intent("com.bosch.myspin.ACTION_START_MYSPIN_SERVICE")
                .putExtra("com.bosch.myspin.EXTRA_DETECTED_NETWORK", true)
                .putExtra("com.bosch.myspin.EXTRA_MYSPIN_SERVICE_NOTIFICATION", new Notification());
        service = Robolectric.buildService(MySpinService.class, start).create().startCommand(0, 1);
    }

    /** The launcher's settings, as MySpinServiceController's client hands them over on binding. */
    private void applyLauncherSettings() throws Exception {
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        MySpinServiceInit init = MySpinServiceInit.MySpinServiceInitStub.asInterface(service.get().onBind(
                new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_INIT_INTERFACE")
                        .setComponent(new ComponentName(app, MySpinService.class))));
        Bundle settings = new Bundle();
        settings.putParcelable("com.bosch.myspin.EXTRA_LAUNCHER_INTENT", new Intent("com.bosch.myspin.INTENT_LAUNCHER_HOME"));
        init.applySettings(settings);
    }

    @Test
    public void v10xHandshakeReachesTheConnectedStateAndOpensTheLauncher() throws Exception {
        assumeFileDescriptorsOpen();
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            startService(headUnit);
            applyLauncherSettings();
            awaitState(ConnectionStateNames.STATE_SERVICE_STARTED);

            await(headUnitSide.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    headUnit.read(13); // the phone's greeting ping
                    headUnit.write(new HeadUnitStandIn.Bytes().u8(1).u32be(0).u32be(6)
                            .u16be(1).u16be(0).u16be(3).toArray());
                    assertEquals(1, readUntil(headUnit, 2)[0]); // accepted, init asked for
                    byte[] name = "Demo IVI".getBytes("UTF-8");
                    headUnit.write(new HeadUnitStandIn.Bytes().u8(11).u32be(1)
                            .u32be(1 + 2 + name.length + 2 + 2 + 3 + 4)
                            .u8(1).u16be(name.length).raw(name).u16be(800).u16be(480).u8(0).u8(2).u8(1).u32be(3)
                            .toArray());
                    assertEquals(1, readUntil(headUnit, 12)[0]); // initialized
                    readUntil(headUnit, 14);                     // server info
                    return null;
                }
            }));
            awaitState(ConnectionStateNames.STATE_CONNECTED);

            boolean broadcast = false;
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                broadcast |= "com.bosch.myspin.action.ACTION_ON_MYSPIN_CONNECTED".equals(intent.getAction());
            }
            assertTrue(broadcast);
            Intent launcher = shadowOf(app).getNextStartedActivity();
            assertEquals("com.bosch.myspin.INTENT_LAUNCHER_HOME", launcher.getAction());
            assertTrue(launcher.getBooleanExtra("com.bosch.myspin.EXTRA_IS_INITIATED_BY_RUNTIME_STATE", false));
        }
    }
}
