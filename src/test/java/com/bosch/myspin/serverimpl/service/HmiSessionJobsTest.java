package com.bosch.myspin.serverimpl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.keyboardlib.AppStartStatus;
import com.bosch.myspin.keyboardlib.ConnectionHolder;
import com.bosch.myspin.keyboardlib.EncodedString3;
import com.bosch.myspin.keyboardlib.LittleEndianInputStream2;
import com.bosch.myspin.keyboardlib.MySpinService2;
import com.bosch.myspin.keyboardlib.MySpinServiceInit;
import com.bosch.myspin.keyboardlib.Packet3;
import com.bosch.myspin.keyboardlib.PacketClientInit3;
import com.bosch.myspin.keyboardlib.PacketClientInitDone;
import com.bosch.myspin.keyboardlib.PacketClientRequestAppIcon;
import com.bosch.myspin.keyboardlib.PacketClientStartApp;
import com.bosch.myspin.keyboardlib.PacketNavigateTo2;
import com.bosch.myspin.keyboardlib.PacketServerAppIcon;
import com.bosch.myspin.keyboardlib.PacketServerAppInfo;
import com.bosch.myspin.keyboardlib.PacketServerAppStarted;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serverimpl.whitelist.WhitelistEntry;
import com.bosch.myspin.serversdk.ConnectionStateNames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Head-unit jobs of a protocol 1.2.x session with the mySPIN service: the deep HMI (app list, app
 * icon, app start) and the apps' navigate-to requests, each from the head-unit stand-in's packets
 * through the service to the packets the head unit reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class HmiSessionJobsTest {

    private static final String MAPS = "com.example.maps";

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

    /** Reads one v1.2 packet (type byte, 32-bit source and payload length, little-endian) whole. */
    private static byte[] readPacket(HeadUnitStandIn headUnit) throws Exception {
        byte[] header = headUnit.read(9);
        int length = ByteBuffer.wrap(header, 5, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] packet = Arrays.copyOf(header, 9 + length);
        System.arraycopy(headUnit.read(length), 0, packet, 9, length);
        return packet;
    }

    /** Reads packets until one of the given type arrives (pings and time updates come between). */
    private static LittleEndianInputStream2 readUntil(HeadUnitStandIn headUnit, int type) throws Exception {
        for (int i = 0; i < 50; i++) {
            byte[] packet = readPacket(headUnit);
            if ((packet[0] & 0xFF) == type) {
                return new LittleEndianInputStream2(new ByteArrayInputStream(packet));
            }
        }
        throw new AssertionError("no packet of type " + type);
    }

    private static void send(HeadUnitStandIn headUnit, Packet3 packet) throws Exception {
        headUnit.write(Arrays.copyOf(Packet3.toBytes(packet), packet.getSize()));
    }

    private Future<LittleEndianInputStream2> headUnit(Callable<LittleEndianInputStream2> step) {
        return headUnitSide.submit(step);
    }

    /**
     * Starts the service on a TCP session, hands it the launcher's settings and whitelist, and runs
     * the 1.2.0 handshake with a head unit that has embedded navigation, until the session is
     * connected. Returns the phone's first app list (sent when the session connects).
     */
    private PacketServerAppInfo connect(final HeadUnitStandIn headUnit, List<PackageInfo> whitelist) throws Exception {
        Socket phoneSide = new Socket(headUnit.getHost(), headUnit.getPort());
        headUnit.accept();
        ConnectionHolder.getInstance().setSocket(phoneSide);
        Intent start = new Intent("com.bosch.myspin.ACTION_START_MYSPIN_SERVICE")
                .putExtra("com.bosch.myspin.EXTRA_DETECTED_NETWORK", true)
                .putExtra("com.bosch.myspin.EXTRA_MYSPIN_SERVICE_NOTIFICATION", new Notification());
        service = Robolectric.buildService(MySpinService.class, start).create().startCommand(0, 1);

        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        MySpinServiceInit init = MySpinServiceInit.MySpinServiceInitStub.asInterface(service.get().onBind(
                new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_INIT_INTERFACE")
                        .setComponent(new ComponentName(app, MySpinService.class))));
        init.setWhitelist(whitelist);
        Bundle settings = new Bundle();
        settings.putParcelable("com.bosch.myspin.EXTRA_LAUNCHER_INTENT", new Intent("com.bosch.myspin.INTENT_LAUNCHER_HOME"));
        init.applySettings(settings);
        awaitState(ConnectionStateNames.STATE_SERVICE_STARTED);

        LittleEndianInputStream2 appList = await(headUnit(() -> {
            headUnit.read(13); // the phone's greeting ping
            headUnit.write(new HeadUnitStandIn.Bytes().u8(1).u32be(0).u32be(6)
                    .u16be(1).u16be(2).u16be(0).toArray());
            readUntil(headUnit, 2); // protocol accepted
            PacketClientInit3 clientInit = new PacketClientInit3();
            clientInit.deviceName = new EncodedString3("Demo IVI");
            clientInit.screenSize.setValue(800);
            clientInit.displayInfo.setValue(480);
            clientInit.inputInfo.setValue(800);
            clientInit.audioInfo.setValue(480);
            clientInit.protocolFlags = 2;  // embedded navigation (navigate-to)
            clientInit.sessionFlags = 4;   // uncompressed frames
            clientInit.extras.frameMode = 4;
            send(headUnit, clientInit);
            PacketClientInitDone done = new PacketClientInitDone();
            done.initResult = 1;
            send(headUnit, done);
            readUntil(headUnit, 0x12); // server init done
            return readUntil(headUnit, 70);
        }));
        awaitState(ConnectionStateNames.STATE_CONNECTED);
        PacketServerAppInfo list = new PacketServerAppInfo();
        list.read(appList);
        return list;
    }

    private static PackageInfo whitelisted(String identifier, String name, int appId, String iconPath) {
        return new PackageInfo(null, identifier, new WhitelistEntry.Builder().setEnabled(true)
                .setResourceIds(Arrays.asList(1)).setActivityName("A").setAppPackage("Maker")
                .setHmiTexts(name, Collections.singletonMap("de", name + " DE"), name + " text",
                        Collections.<String, String>emptyMap())
                .setHmiInfo(appId, Arrays.asList(5), name, iconPath, true, false).build());
    }

    private void installMapsApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = MAPS;
        info.activityInfo.name = MAPS + ".CarActivity";
        info.activityInfo.exported = true;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = MAPS;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.bosch.myspin.action.MAIN").setPackage(MAPS), info);
    }

    @Test
    public void headUnitGetsTheAppListAndIconsAndStartsAnApp() throws Exception {
        File iconFile = new File(app.getFilesDir(), "maps-icon.png");
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(iconFile)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        installMapsApp();
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            PacketServerAppInfo list = connect(headUnit, Arrays.asList(
                    whitelisted(MAPS, "Maps", 17, iconFile.getPath()),
                    whitelisted("com.example.radio", "Radio", 18, null)));
            assertEquals(2, list.appInfo.count.getValue());
            assertEquals(MAPS, list.appInfo.applications[0].identifier.getText());
            assertEquals("Maps", list.appInfo.applications[0].name.getText());
            assertEquals(17, list.appInfo.applications[0].count.getValue());

            PacketServerAppIcon sentIcon = new PacketServerAppIcon();
            sentIcon.read(await(headUnit(() -> {
                PacketClientRequestAppIcon request = new PacketClientRequestAppIcon();
                request.iconWidth.setValue(3);
                request.iconHeight.setValue(3);
                request.iconData.frameMode = 4; // RGBA8888
                request.iconName = new EncodedString3(MAPS);
                send(headUnit, request);
                return readUntil(headUnit, 72);
            })));
            assertEquals(MAPS, sentIcon.iconName.getText());
            assertEquals("3x3 RGBA pixels", 36, sentIcon.iconDataLength.getValue());
            assertEquals(17, sentIcon.iconSource.getValue());

            PacketServerAppStarted started = new PacketServerAppStarted();
            started.read(await(headUnit(() -> {
                PacketClientStartApp startApp = new PacketClientStartApp();
                startApp.appId = new EncodedString3(MAPS);
                send(headUnit, startApp);
                return readUntil(headUnit, 74);
            })));
            assertEquals(AppStartStatus.Success.getCode(), started.startedState);
            Intent launched = null;
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                 next = shadowOf(app).getNextStartedActivity()) {
                launched = next;
            }
            assertEquals(MAPS + ".CarActivity", launched.getComponent().getClassName());

            started.read(await(headUnit(() -> {
                PacketClientStartApp startApp = new PacketClientStartApp();
                startApp.appId = new EncodedString3("com.example.unknown");
                send(headUnit, startApp);
                return readUntil(headUnit, 74);
            })));
            assertEquals(AppStartStatus.NotAllowed.getCode(), started.startedState);
        }
    }

    @Test
    public void anAppsNavigateToRequestReachesTheHeadUnitAsNavigateToPacket() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            connect(headUnit, Collections.<PackageInfo>emptyList());
            MySpinService2 sdkSide = MySpinService2.Stub.asInterface(service.get().onBind(
                    new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE")
                            .setComponent(new ComponentName(app, MySpinService.class))));
            Bundle state = new Bundle();
            state.putString("com.bosch.myspin.KEY_PACKAGE_NAME", MAPS);
            assertEquals(0, sdkSide.handleReturnMethod(8, state).getInt("KEY_NAV_TO_STATE", 99));

            Location home = new Location("test");
            home.setLatitude(48.125);
            home.setLongitude(11.5);
            Bundle request = new Bundle();
            request.putString("com.bosch.myspin.KEY_PACKAGE_NAME", MAPS);
            request.putParcelable("KEY_DEST_LOCATION", home);
            request.putString("KEY_DEST_DESCRIPTION", "Home");
            assertTrue(sdkSide.handleReturnMethod(9, request).getBoolean("KEY_NAV_TO_RESULT"));

            PacketNavigateTo2 navigateTo = new PacketNavigateTo2();
            navigateTo.read(await(headUnit(() -> readUntil(headUnit, 52))));
            assertEquals(1, navigateTo.navMode);
            assertEquals("Home", navigateTo.navName.getText());
            assertEquals(48, navigateTo.navTarget.latitude.integerPart.value);
            assertEquals(11, navigateTo.navTarget.longitude.integerPart.value);
        }
    }
}
