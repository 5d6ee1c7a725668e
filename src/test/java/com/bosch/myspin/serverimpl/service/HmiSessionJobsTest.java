package com.bosch.myspin.serverimpl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.keyboardlib.AppStartStatus;
import com.bosch.myspin.keyboardlib.EncodedStringV12x;
import com.bosch.myspin.keyboardlib.LittleEndianInputStreamV12x;
import com.bosch.myspin.keyboardlib.IMySpinService;
import com.bosch.myspin.keyboardlib.PacketV12x;
import com.bosch.myspin.keyboardlib.MySpinServiceClient;
import com.bosch.myspin.keyboardlib.PacketBlockHealthV12x;
import com.bosch.myspin.keyboardlib.PacketBlockStatusV12x;
import com.bosch.myspin.keyboardlib.PacketClientCustomDataV12x;
import com.bosch.myspin.keyboardlib.PacketClientRequestAppIcon;
import com.bosch.myspin.keyboardlib.PacketClientStartApp;
import com.bosch.myspin.keyboardlib.PacketClientVoiceSessionStatusV12x;
import com.bosch.myspin.keyboardlib.PacketNavigateToV12x;
import com.bosch.myspin.keyboardlib.PacketPingV12x;
import com.bosch.myspin.keyboardlib.PacketPingAcknowledgeV12x;
import com.bosch.myspin.keyboardlib.PacketServerAppIcon;
import com.bosch.myspin.keyboardlib.PacketServerAppInfo;
import com.bosch.myspin.keyboardlib.PacketServerAppStarted;
import com.bosch.myspin.keyboardlib.PacketServerStateV12x;
import com.bosch.myspin.keyboardlib.PacketServerVoiceSessionRequestV12x;
import com.bosch.myspin.keyboardlib.PacketSetBlockModeV12x;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serverimpl.whitelist.WhitelistEntry;
import com.bosch.myspin.serversdk.ConnectionStateNames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Head-unit jobs of a protocol 1.2.x session with the mySPIN service: the deep HMI (app list, app
 * icon, app start), the apps' navigate-to and voice requests, pings, block packets and the phone
 * call's end, each from the head-unit stand-in's packets through the service to the packets the
 * head unit reads back. The session is run by {@link SessionHandshakeTest}'s steps.
 */
@RunWith(RobolectricTestRunner.class)
public class HmiSessionJobsTest {

    /**
     * Package name of the fake maps app; it is both a whitelist identifier and the package whose
     * car activity is registered with the package manager.
     */
    private static final String MAPS = "com.example.maps";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionHandshakeTest session = new SessionHandshakeTest();

    @After
    public void tearDown() throws InterruptedException {
        // Delegates to the shared session helper, which ends the service and head-unit work each
        // test leaves behind.
        session.tearDown();
    }

    /** Reads packets until one of the given type arrives, whole, to be read by its packet class. */
    private static LittleEndianInputStreamV12x readUntil(HeadUnitStandIn headUnit, int type) throws Exception {
        // readUntilLe hands back only the payload, so a 9-byte header is put back in front of it:
        // the type byte, a zero u32 and the payload length. That gives the packet classes' read
        // methods the whole packet they parse.
        byte[] payload = SessionHandshakeTest.readUntilLe(headUnit, type);
        return new LittleEndianInputStreamV12x(new ByteArrayInputStream(new HeadUnitStandIn.Bytes()
                .u8(type).u32le(0).u32le(payload.length).raw(payload).toArray()));
    }

    private static void send(HeadUnitStandIn headUnit, PacketV12x packet) throws Exception {
        headUnit.write(Arrays.copyOf(PacketV12x.toBytes(packet), packet.getSize()));
    }

    /** Runs the head unit's step and the main looper until the step is done. */
    private <T> T headUnit(Callable<T> step) throws Exception {
        return session.await(session.headUnitSide.submit(step));
    }

    /**
     * Runs a 1.2.0 session, with the launcher's whitelist, with a head unit that has embedded
     * navigation, until it is connected. Returns the phone's first app list (sent on connecting).
     */
    private PacketServerAppInfo connect(final HeadUnitStandIn headUnit, List<PackageInfo> whitelist) throws Exception {
        // The whitelist must be set before the handshake, so the app list the service sends on
        // connecting is built from it.
        session.whitelist = whitelist;
        session.connectV12x(headUnit, 2); // embedded navigation (navigate-to)
        PacketServerAppInfo list = new PacketServerAppInfo();
        // Packet type 70 is read here as PacketServerAppInfo, the list the phone sends when the
        // session connects.
        list.read(headUnit(() -> readUntil(headUnit, 70)));
        return list;
    }

    private static PackageInfo whitelisted(String identifier, String name, int appId, String iconPath) {
        // Every entry is enabled, with a German text of the name plus " DE"; the appId given here
        // comes back as the entry's count in the app list, as the 17 checked below shows.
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
        // The intent resolved is the action com.bosch.myspin.action.MAIN restricted to the maps
        // package, so only that package offers an exported car activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.bosch.myspin.action.MAIN").setPackage(MAPS), info);
    }

    @Test
    public void headUnitGetsTheAppListAndIconsAndStartsAnApp() throws Exception {
        File iconFile = new File(app.getFilesDir(), "maps-icon.png");
        // A 4x4 blue PNG in the app's files directory serves as the icon file named in the maps
        // whitelist entry.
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
            // Both whitelisted apps are listed, the maps app first, even though only the maps app
            // is installed.
            assertEquals(2, list.appInfo.count.getValue());
            assertEquals(MAPS, list.appInfo.applications[0].identifier.getText());
            assertEquals("Maps", list.appInfo.applications[0].name.getText());
            assertEquals(17, list.appInfo.applications[0].count.getValue());

            PacketServerAppIcon sentIcon = new PacketServerAppIcon();
            sentIcon.read(headUnit(() -> {
                PacketClientRequestAppIcon request = new PacketClientRequestAppIcon();
                request.iconWidth.setValue(3);
                request.iconHeight.setValue(3);
                // A 3x3 request at 4 bytes per RGBA8888 pixel gives the 36 bytes checked below, so
                // the 4x4 icon is scaled to the requested size.
                request.iconData.frameMode = 4; // RGBA8888
                request.iconName = new EncodedStringV12x(MAPS);
                send(headUnit, request);
                return readUntil(headUnit, 72);
            }));
            assertEquals(MAPS, sentIcon.iconName.getText());
            assertEquals("3x3 RGBA pixels", 36, sentIcon.iconDataLength.getValue());
            // The icon source carries the maps app's appId, 17.
            assertEquals(17, sentIcon.iconSource.getValue());

            PacketServerAppStarted started = new PacketServerAppStarted();
            started.read(headUnit(() -> {
                PacketClientStartApp startApp = new PacketClientStartApp();
                startApp.appId = new EncodedStringV12x(MAPS);
                send(headUnit, startApp);
                return readUntil(headUnit, 74);
            }));
            assertEquals(AppStartStatus.Success.getCode(), started.startedState);
            boolean mapsStarted = false;
            // Every started intent is drained and OR-ed into the flag, so the maps activity may be
            // anywhere among the activities started.
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null;
                 next = shadowOf(app).getNextStartedActivity()) {
                mapsStarted |= next.getComponent() != null
                        && (MAPS + ".CarActivity").equals(next.getComponent().getClassName());
            }
            assertTrue("the app the head unit chose is started", mapsStarted);

            started.read(headUnit(() -> {
                PacketClientStartApp startApp = new PacketClientStartApp();
                startApp.appId = new EncodedStringV12x("com.example.unknown");
                send(headUnit, startApp);
                return readUntil(headUnit, 74);
            }));
            // A package that is not whitelisted is refused with NotAllowed rather than started.
            assertEquals(AppStartStatus.NotAllowed.getCode(), started.startedState);
        }
    }

    @Test
    public void anAppsNavigateToRequestReachesTheHeadUnitAsNavigateToPacket() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            connect(headUnit, Collections.<PackageInfo>emptyList());
            // Binding with the SDK's bind action gives the binder an app would use; calls made
            // through it run directly on the test thread.
            IMySpinService sdkSide = IMySpinService.Stub.asInterface(session.service.get().onBind(
                    new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE")
                            .setComponent(new ComponentName(app, MySpinService.class))));
            Bundle state = new Bundle();
            state.putString("com.bosch.myspin.KEY_PACKAGE_NAME", MAPS);
            // The default of 99 tells a missing KEY_NAV_TO_STATE apart from the 0 that is
            // expected.
            assertEquals(0, sdkSide.handleReturnMethod(8, state).getInt("KEY_NAV_TO_STATE", 99));

            Location home = new Location("test");
            home.setLatitude(48.125);
            home.setLongitude(11.5);
            Bundle request = new Bundle();
            request.putString("com.bosch.myspin.KEY_PACKAGE_NAME", MAPS);
            request.putParcelable("KEY_DEST_LOCATION", home);
            request.putString("KEY_DEST_DESCRIPTION", "Home");
            // The location and description go into a bundle under the SDK's keys; the call's
            // result only says the request was taken, and the packet below checks what reached the
            // head unit.
            assertTrue(sdkSide.handleReturnMethod(9, request).getBoolean("KEY_NAV_TO_RESULT"));

            PacketNavigateToV12x navigateTo = new PacketNavigateToV12x();
            navigateTo.read(headUnit(() -> readUntil(headUnit, 52)));
            assertEquals(1, navigateTo.navMode);
            assertEquals("Home", navigateTo.navName.getText());
            // decimal: significand with six fraction digits, exponent -6
            assertEquals(48125000L, navigateTo.navTarget.latitude.integerPart.value);
            assertEquals(-6, navigateTo.navTarget.latitude.fractionPart.value);
            assertEquals(11500000L, navigateTo.navTarget.longitude.integerPart.value);
        }
    }

    /** What an app's messenger receives: "what arg1 arg2". */
    private static Messenger inbox(final List<String> messages) {
        // The handler runs on the main looper, so messages are recorded only while the test idles
        // that looper.
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what + " " + msg.arg1 + " " + msg.arg2);
            }
        });
    }

    private Bundle sdkCall(String key, Object value) {
        // Every call carries the test app's package name and process id, as the service needs them
        // to identify the calling app.
        Bundle call = new Bundle();
        call.putString("com.bosch.myspin.KEY_PACKAGE_NAME", app.getPackageName());
        call.putInt("com.bosch.myspin.KEY_PID", Process.myPid());
        if (value instanceof Messenger) {
            call.putParcelable(key, (Messenger) value);
        } else if (value instanceof Boolean) {
            call.putBoolean(key, (Boolean) value);
        } else if (value != null) {
            // Any other non-null value is cast to Integer; a null value adds only the package name
            // and pid.
            call.putInt(key, (Integer) value);
        }
        return call;
    }

    @Test
    public void theAppOnScreenGetsTheVoiceSessionAndThePushToTalkButton() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            connect(headUnit, Collections.<PackageInfo>emptyList());
            IMySpinService sdkSide = IMySpinService.Stub.asInterface(session.service.get().onBind(
                    new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE")
                            .setComponent(new ComponentName(app, MySpinService.class))));
            // the app comes on the head unit's screen (as the SDK registers its resumed activity)
            Bundle attributes = new Bundle();
            attributes.putInt("com.bosch.myspin.KEY_PID", Process.myPid());
            // The client callbacks do nothing; registering the resumed activity with this
            // process's pid is what makes the app the one on screen.
            sdkSide.registerClient(new MySpinServiceClient.Stub() {
                @Override public void onStart() { }
                @Override public void setVisible(boolean connected) { }
                @Override public void setAppAttributes(Bundle appAttributes) { }
                @Override public void setMode(int phoneCallState) { }
                @Override public void onTouchEvent(MotionEvent event) { }
                @Override public void updateRegions(int[] types, int[] xs, int[] ys, int[] ids, int count) { }
            }, 1, app.getPackageName(), "CarActivity", 20300, attributes);
            final List<String> sdkMessages = new ArrayList<>();
            final List<String> voiceMessages = new ArrayList<>();
            sdkSide.handleMethod(1, sdkCall("com.bosch.myspin.KEY_SDK_MESSENGER", inbox(sdkMessages)));
            sdkSide.handleMethod(6, sdkCall("KEY_VOICE_CONTROL_MESSENGER", inbox(voiceMessages)));
            sdkSide.handleMethod(23, sdkCall("KEY_CAN_HANDLE_PTT_EVENT", true));
            // The app's messenger, voice messenger and push-to-talk handling are all registered
            // before request type 5 is sent, so the request packet (type 62) must carry value 5.
            sdkSide.handleMethod(17, sdkCall("KEY_VOICE_CONTROL_REQUEST_TYPE", 5));

            PacketServerVoiceSessionRequestV12x request = new PacketServerVoiceSessionRequestV12x();
            request.read(headUnit(() -> readUntil(headUnit, 62)));
            assertEquals(5, request.value);

            // the head unit starts recording: the requesting app hears it
            headUnit(() -> {
                PacketClientVoiceSessionStatusV12x status = new PacketClientVoiceSessionStatusV12x();
                status.voiceStatus = 3;
                send(headUnit, status);
                return null;
            });
            // The service posts to the app's messenger, so the main looper is idled up to 100
            // times with 20 ms sleeps, about 2 seconds, until "66 3 0" arrives.
            for (int i = 0; i < 100 && !voiceMessages.contains("66 3 0"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(voiceMessages.toString(), voiceMessages.contains("66 3 0"));

            // back to idle, the push-to-talk button of the head unit goes to the app on screen
            headUnit(() -> {
                PacketClientVoiceSessionStatusV12x status = new PacketClientVoiceSessionStatusV12x();
                status.voiceStatus = 1;
                send(headUnit, status);
                // The pause lets the idle status be handled before the key event follows, so the
                // key is not taken while the voice session is still recording.
                Thread.sleep(100);
                PacketClientCustomDataV12x key = new PacketClientCustomDataV12x();
                key.customType = 5;      // key event
                key.flags.setValue(4);   // click
                key.data = new byte[] {1}; // push-to-talk
                key.dataLength.setValue(1);
                send(headUnit, key);
                return null;
            });
            // The same bounded polling waits for "8 0 0" on the SDK messenger, the push-to-talk
            // click passed to the app on screen.
            for (int i = 0; i < 100 && !sdkMessages.contains("8 0 0"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(sdkMessages.toString(), sdkMessages.contains("8 0 0"));
        }
    }

    @Test
    public void thePhonesPingsAreAnsweredAndTheSessionStaysConnected() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            connect(headUnit, Collections.<PackageInfo>emptyList());
            // Each ping's count must exceed the previous one, starting above 0.
            int last = 0;
            for (int i = 0; i < 3; i++) {
                // the phone pings every half second with a rising count; the head unit echoes it
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                PacketPingV12x ping = new PacketPingV12x();
                ping.read(headUnit(() -> readUntil(headUnit, 128)));
                assertTrue(ping.pingPayload.getValue() > last);
                last = ping.pingPayload.getValue();
                final PacketPingAcknowledgeV12x answer = new PacketPingAcknowledgeV12x();
                // The answer echoes the count just received; the session must still be connected
                // after three rounds.
                answer.pingAckPayload.setValue(last);
                headUnit(() -> {
                    send(headUnit, answer);
                    return null;
                });
            }
            assertEquals(ConnectionStateNames.STATE_CONNECTED, MySpinService.getConnectionState());
        }
    }

    @Test
    public void blockPacketsAreTakenWithoutAnswerAndTheSessionGoesOn() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            connect(headUnit, Collections.<PackageInfo>emptyList());
            PacketServerAppStarted started = new PacketServerAppStarted();
            started.read(headUnit(() -> {
                PacketSetBlockModeV12x blockMode = new PacketSetBlockModeV12x();
                blockMode.mode = 0;
                // None of the three block packets gets a reply, so the next packet read can only
                // be the answer to the start-app request.
                send(headUnit, blockMode);   // kept by the stack
                PacketBlockStatusV12x status = new PacketBlockStatusV12x();
                status.status = 1;
                send(headUnit, status);      // logged as unhandled
                PacketBlockHealthV12x health = new PacketBlockHealthV12x();
                health.health = 1;
                send(headUnit, health);      // logged as unhandled
                // the next request is still read in step and answered
                PacketClientStartApp startApp = new PacketClientStartApp();
                startApp.appId = new EncodedStringV12x("com.example.unknown");
                send(headUnit, startApp);
                // A NotAllowed reply (type 74) proves the service read past all three packets and
                // stayed in step with the stream.
                return readUntil(headUnit, 74);
            }));
            assertEquals(AppStartStatus.NotAllowed.getCode(), started.startedState);
            assertEquals(ConnectionStateNames.STATE_CONNECTED, MySpinService.getConnectionState());
        }
    }

    @Test
    public void theEndOfAPhoneCallReachesTheHeadUnitAsIdleCallState() throws Exception {
        try (final HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            connect(headUnit, Collections.<PackageInfo>emptyList());
            // Ringing then idle are broadcast, and the main looper is idled so both reach the
            // service before the head unit reads.
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
            shadowOf(Looper.getMainLooper()).idle();

            // server state 1 is the phone call: 1 while it rings, 0 when it ends
            List<Integer> callStates = headUnit(() -> {
                List<Integer> states = new ArrayList<>();
                // Type 36 packets are read until two of them are the phone-call state; other
                // states are skipped. No timeout is set here, so a missing packet leaves the read
                // waiting.
                while (states.size() < 2) {
                    PacketServerStateV12x state = new PacketServerStateV12x();
                    state.read(readUntil(headUnit, 36));
                    if (state.state == 1) {
                        states.add(state.count.getValue());
                    }
                }
                return states;
            });
            // The call's count goes 1 while ringing and then 0 when it ends, in that order.
            assertEquals(Arrays.asList(1, 0), callStates);
        }
    }
}
