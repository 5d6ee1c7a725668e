/*
 * Drives MySpinService through whole sessions under Robolectric over a real TCP socket pair made
 * with HeadUnitStandIn. The phone end goes to ConnectionHolder, and the service is started and
 * then configured through its init binder. Each head-unit exchange runs on the single-thread
 * headUnitSide executor while the test thread pumps the main looper in await, awaitState and
 * stopService, since the service's work posted there runs only when the looper is idled. Packet
 * readers parse 9-byte headers, big-endian for 1.0 and little-endian for 1.1/1.2, and skip other
 * packets until the wanted type arrives. connectV10x, connectV12x, bindServerSdk and the whitelist
 * and byLauncher fields are package-visible and are also used by SessionInputSdkTest.
 */
package com.bosch.myspin.serverimpl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Looper;
import android.os.Process;

import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.keyboardlib.ConnectionHolder;
import com.bosch.myspin.keyboardlib.MySpinHandshakeStack;
import com.bosch.myspin.keyboardlib.IMySpinService;
import com.bosch.myspin.keyboardlib.MySpinServiceInit;
import com.bosch.myspin.keyboardlib.MySpinStackProxy;
import com.bosch.myspin.keyboardlib.PacketHeaderV12x;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.internal.LauncherController;
import com.bosch.myspin.serversdk.ConnectionStateNames;
import com.bosch.myspin.serversdk.MySpinServerSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A session of the mySPIN service with the head-unit stand-in, from the TCP connection to the
 * connected state: the handshake picks the protocol generation, the head unit's init brings the
 * session to its runtime state, the launcher's settings start the service, and the service then
 * broadcasts that it is connected and opens the launcher home screen. A head unit of an unknown
 * protocol version gets no session; one hanging up brings the service back to idle.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionHandshakeTest {

    /**
     * The Robolectric application; its shadow records the broadcasts and started activities the
     * tests check, and it holds the package manager that applyLauncherSettings adjusts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single thread, so the head unit's steps run in the order submitted and their blocking
     * socket reads never stall the test thread that pumps the main looper; tearDown shuts it down.
     */
    final ExecutorService headUnitSide = Executors.newSingleThreadExecutor();
    /**
     * Null until startService builds it; tearDown stops it only when set, and the hang-up test
     * destroys it itself and sets it back to null.
     */
    ServiceController<MySpinService> service;
    /** The launcher's whitelist, handed to the service before its settings when set. */
    List<com.bosch.myspin.serverimpl.whitelist.PackageInfo> whitelist;
    /** Set: the app's launcher configures the service on binding (whitelist, block screen, settings). */
    boolean byLauncher;
    /** The head unit's side of the TCP session. */
    private Socket headUnitSocket;

    /**
     * Order matters: the SDK is released before the service stops, the looper is pumped for about
     * 0.5 s (20 × 25 ms), then shutdownNow interrupts a head-unit read still blocking, and only
     * then is ConnectionHolder reset so the next test's setSocket starts from empty.
     */
    @After
    public void tearDown() throws InterruptedException {
        // the app's server SDK, bound by bindServerSdk or left by an earlier test, lets go of the service
        MySpinServerSdk.getInstance().release();
        if (service != null) {
            stopService(service);
        }
        // a heartbeat failing on the closed connection may still report the disconnect
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        headUnitSide.shutdownNow();
        ConnectionHolder.getInstance().reset();
    }

    /** Stops the service the way its notification does, so the session goes back to idle. */
    static void stopService(ServiceController<MySpinService> service) throws InterruptedException {
        // The stop action goes in as a second start command, with start id 2 after the first
        // start's id 1.
        service.withIntent(new Intent("com.bosch.myspin.ACTION_STOP_MYSPIN_SERVICE")).startCommand(0, 2);
        // Polls for at most about 2.5 s (100 × 25 ms) and does not fail if idle is never reached;
        // the final idle drains posted work before destroy.
        for (int i = 0; i < 100 && MySpinService.getConnectionState() != ConnectionStateNames.STATE_IDLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
    }

    /** Runs the main looper until the head unit's side is done. */
    <T> T await(Future<T> headUnitStep) throws Exception {
        // Bounded at 400 × 25 ms, about 10 s; get() then rethrows a failed assertion from the
        // head-unit step wrapped in an ExecutionException, so it fails the test, and if the step
        // is still running, get() waits for it with the looper no longer pumped.
        for (int i = 0; i < 400 && !headUnitStep.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return headUnitStep.get();
    }

    private void awaitState(int state) throws InterruptedException {
        // Waits at most about 5 s (200 × 25 ms); the assertion compares state names instead of
        // ints, so a failure shows readable states.
        for (int i = 0; i < 200 && MySpinService.getConnectionState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(ConnectionStateNames.getStateName(state),
                ConnectionStateNames.getStateName(MySpinService.getConnectionState()));
    }

    /** Reads one v1.0 packet (9-byte big-endian header) and returns its type and payload. */
    private static Object[] readPacket(HeadUnitStandIn headUnit) throws Exception {
        // Header layout: one type byte, a 4-byte field that is skipped, then the 4-byte payload
        // length; the mask keeps types above 127 positive.
        ByteBuffer header = ByteBuffer.wrap(headUnit.read(9));
        int type = header.get() & 0xFF;
        header.getInt();
        int length = header.getInt();
        return new Object[] {type, headUnit.read(length)};
    }

    /**
     * Skips up to 20 packets of other types, then fails; each read blocks while the stream is
     * quiet.
     */
    private static byte[] readUntil(HeadUnitStandIn headUnit, int type) throws Exception {
        for (int i = 0; i < 20; i++) {
            Object[] packet = readPacket(headUnit);
            if ((Integer) packet[0] == type) {
                return (byte[]) packet[1];
            }
        }
        throw new AssertionError("no packet of type " + type);
    }

    /**
     * Starts the service on a TCP session with the head unit, as the detector hands it over, with
     * the launcher's settings, and waits until it is started.
     */
    private void startService(HeadUnitStandIn headUnit) throws Exception {
        // The phone side connects first and the head unit accepts after, and the accepted socket
        // is kept so a test can set a read timeout on it.
        Socket phoneSide = new Socket(headUnit.getHost(), headUnit.getPort());
        headUnitSocket = headUnit.accept();
        // The phone end is placed in ConnectionHolder before the service is built, so it is there
        // when the start command runs.
        ConnectionHolder.getInstance().setSocket(phoneSide);
        Intent start = new Intent("com.bosch.myspin.ACTION_START_MYSPIN_SERVICE")
                .putExtra("com.bosch.myspin.EXTRA_DETECTED_NETWORK", true)
                .putExtra("com.bosch.myspin.EXTRA_MYSPIN_SERVICE_NOTIFICATION", new Notification());
        // Create, then the start command with flags 0 and start id 1.
        service = Robolectric.buildService(MySpinService.class, start).create().startCommand(0, 1);
        // The launcher's settings come after the start command, and the state is awaited only once
        // they are applied.
        applyLauncherSettings();
        awaitState(ConnectionStateNames.STATE_SERVICE_STARTED);
    }

    /** The head unit's first words: it takes the phone's greeting ping and names its 1.x version. */
    private static void offerVersion(HeadUnitStandIn headUnit, int minor, int patch) throws Exception {
        // Thirteen bytes are read whole without parsing. The reply is one packet of type 1 whose
        // length of 6 covers three big-endian u16 values, major 1, minor and patch, so
        // offerVersion(h, 2, 0) offers 1.2.0.
        headUnit.read(13); // the phone's greeting ping
        // the version is read by the handshake in the 1.0 framing
        headUnit.write(new HeadUnitStandIn.Bytes().u8(1).u32be(0).u32be(6)
                .u16be(1).u16be(minor).u16be(patch).toArray());
    }

    /** The launcher's settings, as MySpinServiceController's client hands them over on binding. */
    private void applyLauncherSettings() throws Exception {
        // Maps the test process's uid to the app's package, so lookups of packages for the calling
        // uid return this app.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        // The init binder is taken straight from onBind with an explicit component and wrapped
        // with asInterface, not bound through the context.
        MySpinServiceInit init = MySpinServiceInit.MySpinServiceInitStub.asInterface(service.get().onBind(
                new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_INIT_INTERFACE")
                        .setComponent(new ComponentName(app, MySpinService.class))));
        // When set, the registered launcher, which must be a LauncherController for the cast to
        // hold, configures the service itself, and the explicit whitelist and settings below are
        // skipped.
        if (byLauncher) {
            ((LauncherController) LauncherRegistry.getInstance().getLauncher()).onServiceBound(init);
            return;
        }
        // The whitelist is handed over before applySettings.
        if (whitelist != null) {
            init.setWhitelist(whitelist);
        }
        Bundle settings = new Bundle();
        // The launcher intent's action is the one the tests later expect as the started activity.
        settings.putParcelable("com.bosch.myspin.EXTRA_LAUNCHER_INTENT", new Intent("com.bosch.myspin.INTENT_LAUNCHER_HOME"));
        init.applySettings(settings);
    }

    /** Runs a 1.0.3 session with the head unit up to the connected state. */
    void connectV10x(final HeadUnitStandIn headUnit) throws Exception {
        startService(headUnit);

        // Offers 1.0.3.
        await(headUnitSide.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                offerVersion(headUnit, 0, 3);
                // Packet type 2 must carry 1 as its first payload byte.
                assertEquals(1, readUntil(headUnit, 2)[0]); // accepted, init asked for
                byte[] name = "Demo IVI".getBytes("UTF-8");
                // The init packet is type 11 with 1 in the skipped header field. Its length is
                // summed from its parts: for the 8-byte name, 1 + 2 + 8 + 2 + 2 + 3 + 4 = 22,
                // matching the flag byte, name length, name, 800, 480, three single bytes and the
                // u32.
                headUnit.write(new HeadUnitStandIn.Bytes().u8(11).u32be(1)
                        .u32be(1 + 2 + name.length + 2 + 2 + 3 + 4)
                        .u8(1).u16be(name.length).raw(name).u16be(800).u16be(480).u8(0).u8(2).u8(1).u32be(3)
                        .toArray());
                // The step returns only after the acknowledgement (type 12) and the server info
                // (type 14) have been read, so the phone has sent both before the connected state
                // is awaited.
                assertEquals(1, readUntil(headUnit, 12)[0]); // initialized
                readUntil(headUnit, 14);                     // server info
                return null;
            }
        }));
        awaitState(ConnectionStateNames.STATE_CONNECTED);
    }

    /**
     * Searches every broadcast the application has sent so far, not just recent ones.
     */
    private boolean wasBroadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void v10xHandshakeReachesTheConnectedStateAndOpensTheLauncher() throws Exception {
        // Try-with-resources closes the head unit's side even when an assertion fails.
        try (HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            connectV10x(headUnit);

            assertTrue(wasBroadcast("com.bosch.myspin.action.ACTION_ON_MYSPIN_CONNECTED"));
            Intent launcher = shadowOf(app).getNextStartedActivity();
            assertEquals("com.bosch.myspin.INTENT_LAUNCHER_HOME", launcher.getAction());
            // The extra is true for the launcher opened by reaching the runtime state; the
            // home-key test in SessionInputSdkTest expects false for a key-opened launcher.
            assertTrue(launcher.getBooleanExtra("com.bosch.myspin.EXTRA_IS_INITIATED_BY_RUNTIME_STATE", false));
        }
    }

    /** Reads one v1.1/v1.2 packet (9-byte little-endian header) and returns its type and payload. */
    private static Object[] readPacketLe(HeadUnitStandIn headUnit) throws Exception {
        // Same layout as readPacket, but type, skipped field and length are read little-endian.
        ByteBuffer header = ByteBuffer.wrap(headUnit.read(9)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int type = header.get() & 0xFF;
        header.getInt();
        int length = header.getInt();
        return new Object[] {type, headUnit.read(length)};
    }

    static byte[] readUntilLe(HeadUnitStandIn headUnit, int type) throws Exception {
        // Allows up to 50 other packets before failing, against 20 in the 1.0 reader.
        for (int i = 0; i < 50; i++) {
            Object[] packet = readPacketLe(headUnit);
            if ((Integer) packet[0] == type) {
                return (byte[]) packet[1];
            }
        }
        throw new AssertionError("no packet of type " + type);
    }

    @Test
    public void v11xHandshakeReachesTheConnectedState() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            startService(headUnit);

            await(headUnitSide.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Offers 1.1.4.
                    offerVersion(headUnit, 1, 4);
                    assertEquals(1, readUntilLe(headUnit, 2)[0]); // protocol accepted
                    byte[] name = "Demo IVI".getBytes("UTF-8");
                    byte[] init = new HeadUnitStandIn.Bytes()
                            .u8(0).u16le(name.length).raw(name)          // identity
                            .u16be(800).u16be(480).u16be(800).u16be(480)  // screen and resolution
                            .u32le(0)                                     // capabilities
                            .u8(0).u8(1).u32le(0).u8(1)                   // frame properties
                            .u32le(1)                                     // supported compressions
                            .u8(0)                                        // no custom data
                            .toArray();
                    // The header's length is taken from the built init array, so the fields above
                    // can change without recounting.
                    headUnit.write(new HeadUnitStandIn.Bytes().u8(11).u32le(0).u32le(init.length).raw(init).toArray());
                    assertEquals(1, readUntilLe(headUnit, 12)[0]); // init acknowledged
                    readUntilLe(headUnit, 14);                     // server init
                    return null;
                }
            }));
            // Waits for the connected state only after the head-unit step has read the server
            // init.
            awaitState(ConnectionStateNames.STATE_CONNECTED);
            assertTrue(wasBroadcast("com.bosch.myspin.action.ACTION_ON_MYSPIN_CONNECTED"));
            assertEquals("com.bosch.myspin.INTENT_LAUNCHER_HOME", shadowOf(app).getNextStartedActivity().getAction());
        }
    }

    /** Runs a 1.2.0 session with the head unit up to the connected state. */
    /** The app's server SDK binds to the running service and takes part in the session, as the app does. */
    void bindServerSdk() {
        // The shadow is told that binding this intent yields the live service's binder, so a
        // bindService with this intent, once the SDK makes it, reaches this service.
        Intent bind = new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MySpinService.class), service.get().onBind(bind));
        MySpinServerSdk.getInstance().setActive(true);
        MySpinServerSdk.getInstance().setEnabled(true);
        MySpinServerSdk.getInstance().setApplication(app);
    }

    /**
     * Defaults to an 800 × 480 frame, the size the touch test in SessionInputSdkTest assumes.
     */
    void connectV12x(final HeadUnitStandIn headUnit, final int capabilities) throws Exception {
        connectV12x(headUnit, capabilities, 800, 480);
    }

    /** Runs a 1.2.0 session with a head unit of the given frame size up to the connected state. */
    void connectV12x(final HeadUnitStandIn headUnit, final int capabilities, final int width, final int height)
            throws Exception {
        startService(headUnit);

        await(headUnitSide.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Offers 1.2.0.
                offerVersion(headUnit, 2, 0);
                assertEquals(1, readUntilLe(headUnit, 2)[0]); // protocol accepted
                byte[] name = "Demo IVI".getBytes("UTF-8");
                // The given width and height fill both the screen and the resolution fields, and
                // the capability flags go in unchanged.
                byte[] init = new HeadUnitStandIn.Bytes()
                        .u8(0).u16le(name.length).raw(name)          // device name
                        .u16le(width).u16le(height).u16le(width).u16le(height) // screen and resolution
                        .u32le(capabilities)
                        .u8(0).u8(1).u32le(0).u8(0)                   // frame properties
                        .u32le(1)                                     // supported compressions
                        .u8(0)                                        // no settings
                        .u8(0)                                        // no focus control
                        .toArray();
                // A second packet, type 17 with a one-byte payload of 1, follows the init before
                // any reply is read; the step ends on the phone's type 18 packet.
                headUnit.write(new HeadUnitStandIn.Bytes().u8(11).u32le(0).u32le(init.length).raw(init).toArray());
                headUnit.write(new HeadUnitStandIn.Bytes().u8(17).u32le(0).u32le(1).u8(1).toArray());
                assertEquals(1, readUntilLe(headUnit, 12)[0]); // init acknowledged
                readUntilLe(headUnit, 18);                     // server init done
                return null;
            }
        }));
        awaitState(ConnectionStateNames.STATE_CONNECTED);
    }

    @Test
    public void v12xHandshakeReachesTheConnectedState() throws Exception {
        try (HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            // Capability flags 0: the head unit offers nothing extra.
            connectV12x(headUnit, 0);
            assertTrue(wasBroadcast("com.bosch.myspin.action.ACTION_ON_MYSPIN_CONNECTED"));
            assertEquals("com.bosch.myspin.INTENT_LAUNCHER_HOME", shadowOf(app).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void anAppsAudioFocusRequestReachesTheHeadUnitAndItsAnswerTheApp() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            connectV12x(headUnit, 0);
            // The SDK-side interface is taken straight from onBind, bypassing MySpinServerSdk.
            IMySpinService sdkSide = IMySpinService.Stub.asInterface(service.get().onBind(
                    new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE")
                            .setComponent(new ComponentName(app, MySpinService.class))));
            final List<String> sdkMessages = new ArrayList<>();
            // The call bundle carries package, pid and a messenger on the main looper; its handler
            // records each message as "what type event reason", which the final assertion matches.
            Bundle call = new Bundle();
            call.putString("com.bosch.myspin.KEY_PACKAGE_NAME", app.getPackageName());
            call.putInt("com.bosch.myspin.KEY_PID", Process.myPid());
            call.putParcelable("com.bosch.myspin.KEY_SDK_MESSENGER", new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    sdkMessages.add(msg.what + " " + data.getInt("KEY_AUDIO_TYPE") + " "
                            + data.getInt("KEY_AUDIO_FOCUS_EVENT") + " " + data.getInt("KEY_AUDIO_FOCUS_REASON"));
                }
            }));
            // Method 1 hands over the messenger; the request for method 3 copies the identity keys
            // without the messenger and adds the audio keys.
            sdkSide.handleMethod(1, call);
            Bundle request = new Bundle(call);
            request.remove("com.bosch.myspin.KEY_SDK_MESSENGER");
            request.putInt("KEY_AUDIO_CONTROL", 1); // request
            request.putInt("KEY_AUDIO_TYPE", 1);    // main audio
            sdkSide.handleMethod(3, request);

            await(headUnitSide.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Reads the type 58 request and keeps its id; the answer, type 59 with length
                    // 6 (the 4-byte id plus two bytes), must echo that id.
                    ByteBuffer audio = ByteBuffer.wrap(readUntilLe(headUnit, 58)).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    int requestId = audio.getInt();
                    assertEquals(1, audio.get()); // request
                    assertEquals(1, audio.get()); // main audio
                    // the head unit opens the channel for this request
                    headUnit.write(new HeadUnitStandIn.Bytes().u8(59).u32le(0).u32le(6)
                            .u32le(requestId).u8(1).u8(1).toArray());
                    return null;
                }
            }));
            // Polls about 2 s (100 × 20 ms) for the message with what 7, type 1, event 1 and
            // reason 1.
            for (int i = 0; i < 100 && !sdkMessages.contains("7 1 1 1"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(sdkMessages.toString(), sdkMessages.contains("7 1 1 1"));
        }
    }

    @Test
    public void theDialBroadcastMakesTheHeadUnitCallTheNumber() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            // Capability flag 1 is set, so the session accepts the dial.
            connectV12x(headUnit, 1); // the head unit can initiate phone calls
            // The idle delivers the broadcast on the main looper before the head unit starts
            // reading.
            app.sendBroadcast(new Intent("com.bosch.myspin.intent.action.DIAL")
                    .putExtra("name", "Anna").putExtra("phonenumber", "+49 711 1234"));
            shadowOf(Looper.getMainLooper()).idle();

            byte[] call = await(headUnitSide.submit(new Callable<byte[]>() {
                @Override
                public byte[] call() throws Exception {
                    return readUntilLe(headUnit, PacketHeaderV12x.PACKETTYPE_INITIATEPHONECALL);
                }
            }));
            // Each string is a skipped byte, a little-endian short length and its bytes; the
            // number comes first, then the name.
            ByteBuffer strings = ByteBuffer.wrap(call).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            strings.get();
            byte[] number = new byte[strings.getShort()];
            strings.get(number);
            strings.get();
            byte[] name = new byte[strings.getShort()];
            strings.get(name);
            assertEquals("+49 711 1234", new String(number, "UTF-8"));
            assertEquals("Anna", new String(name, "UTF-8"));
        }
    }

    @Test
    public void aHeadUnitOfAnUnknownProtocolVersionGetsNoSession() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            startService(headUnit);

            await(headUnitSide.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Offers 1.3.0.
                    offerVersion(headUnit, 3, 0); // 1.3.0
                    // A 500 ms timeout on the accepted socket bounds the read below, so the step
                    // ends with SocketTimeoutException instead of blocking.
                    headUnitSocket.setSoTimeout(500);
                    try {
                        headUnit.read(1);
                        fail("the phone accepts no protocol it does not speak");
                    } catch (SocketTimeoutException expected) {
                        // no acceptance, no init request
                    }
                    return null;
                }
            }));
            // The stack proxy still holds the handshake stack and the state has not moved past
            // SERVICE_STARTED.
            assertTrue(MySpinStackProxy.getInstance().getStack() instanceof MySpinHandshakeStack);
            assertEquals(ConnectionStateNames.STATE_SERVICE_STARTED, MySpinService.getConnectionState());
            assertFalse(wasBroadcast("com.bosch.myspin.action.ACTION_ON_MYSPIN_CONNECTED"));
        }
    }

    @Test
    public void headUnitHangingUpBringsTheServiceBackToIdle() throws Exception {
        try (HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            connectV10x(headUnit);

            // Closing the head unit's side ends the TCP session from the head unit's end.
            headUnit.close();
            awaitState(ConnectionStateNames.STATE_IDLE);
            assertTrue(wasBroadcast("com.bosch.myspin.action.ACTION_ON_MYSPIN_DISCONNECTED"));
            // the protocol falls back to the handshake for the next head unit
            for (int i = 0; i < 200 && !(MySpinStackProxy.getInstance().getStack() instanceof MySpinHandshakeStack); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertTrue(MySpinStackProxy.getInstance().getStack() instanceof MySpinHandshakeStack);
            // Destroyed here and set to null, so tearDown sends no stop command to it.
            service.destroy();
            service = null;
        }
    }
}
