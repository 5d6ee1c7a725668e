/*
 * Reuses a SessionHandshakeTest instance as a helper to connect a live 1.2.0 session, then binds
 * the server SDK and shows InputActivity before the head unit sends packets built with the
 * PacketV12x classes. Each check polls a recorded list or state while pumping the main looper,
 * because the service and SDK deliver their work there. tearDown delegates to the helper's
 * tearDown, which releases the SDK, stops the service and resets the connection.
 */
package com.bosch.myspin.serverimpl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bosch.myspin.headunit.HeadUnitStandIn;
import com.bosch.myspin.keyboardlib.EncodedStringV12x;
import com.bosch.myspin.keyboardlib.PacketV12x;
import com.bosch.myspin.keyboardlib.PacketClientCustomDataV12x;
import com.bosch.myspin.keyboardlib.PacketSoftkeyEventV12x;
import com.bosch.myspin.keyboardlib.PacketTouchEventV12x;
import com.bosch.myspin.keyboardlib.PacketVehicleDataV12x;
import com.bosch.myspin.keyboardlib.TouchPoint;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.VehicleDataListener;
import com.bosch.myspin.serversdk.vehicledata.VehicleData;
import com.bosch.myspin.serversdk.vehicledata.VehicleDataContainer;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serverimpl.whitelist.WhitelistEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Input and the server SDK in a live 1.2.0 session: the service connected to the head-unit
 * stand-in, an app screen registered through {@link MySpinServerSdk}.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionInputSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the service and the head unit's executor; its whitelist field must be set before
     * connectV12x to take effect.
     */
    private final SessionHandshakeTest session = new SessionHandshakeTest();

    /** The app's screen, noting the input it gets. */
    public static class InputActivity extends Activity {
        /**
         * Each entry is "touch action x,y" or "key action keycode", with coordinates cut to ints.
         */
        final List<String> input = new ArrayList<>();

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            input.add("touch " + event.getAction() + " " + (int) event.getX() + "," + (int) event.getY());
            // Returning true consumes the event.
            return true;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            input.add("key " + event.getAction() + " " + event.getKeyCode());
            return true;
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        session.tearDown();
    }

    /** The app: the server SDK bound to the live service, its activity on screen. */
    private InputActivity showApp() {
        // The SDK is bound before the activity is shown, and idle(20) gives them about 0.5 s to
        // register.
        session.bindServerSdk();
        InputActivity activity = Robolectric.buildActivity(InputActivity.class).create().start().resume().visible().get();
        idle(20);
        return activity;
    }

    private static void idle(int times) {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it, since idle declares no
                // exception.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void send(HeadUnitStandIn headUnit, PacketV12x packet) throws Exception {
        // copyOf keeps exactly getSize() bytes of the serialized packet, dropping any extra bytes
        // at the end.
        headUnit.write(Arrays.copyOf(PacketV12x.toBytes(packet), packet.getSize()));
    }

    private static void awaitInput(List<String> seen, String expected) {
        // Gives up after about 5 s (200 × 25 ms), and the assertion then prints everything seen.
        for (int i = 0; i < 200 && !seen.contains(expected); i++) {
            idle(1);
        }
        assertTrue(seen.toString(), seen.contains(expected));
    }

    @Test
    public void touchesKnobAndHomeKeyFromTheHeadUnitReachTheAppAndTheLauncher() throws Exception {
        try (HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            session.connectV12x(headUnit, 0);
            InputActivity screen = showApp();

            PacketTouchEventV12x touch = new PacketTouchEventV12x();
            TouchPoint point = new TouchPoint();
            // A single down point at 120,60; only the action is checked, not the scaled
            // coordinates.
            point.type = 1; // down
            point.positionX.setValue(120);
            point.positionY.setValue(60);
            touch.touchData.count.setValue(1);
            touch.touchData.touchPoints = new TouchPoint[] {point};
            send(headUnit, touch);
            // in the phone's screen coordinates, scaled from the head unit's 800 x 480
            for (int i = 0; i < 200 && screen.input.isEmpty(); i++) {
                idle(1);
            }
            assertTrue(screen.input.toString(), screen.input.get(0).startsWith("touch " + MotionEvent.ACTION_DOWN + " "));

            PacketClientCustomDataV12x knob = new PacketClientCustomDataV12x();
            // Custom type 5 with a press flag; data byte 12 followed by four timestamp bytes must
            // arrive as an ENTER key down.
            knob.customType = 5;       // key event
            knob.flags.setValue(1);    // press
            knob.data = new byte[] {12, 0, 0, 0, 0}; // OK, timestamp
            knob.dataLength.setValue(5);
            send(headUnit, knob);
            awaitInput(screen.input, "key " + KeyEvent.ACTION_DOWN + " " + KeyEvent.KEYCODE_ENTER);

            // the home soft key, released, opens the launcher (back and menu are not supported)
            while (shadowOf(app).getNextStartedActivity() != null) {
                // the launcher the session opened on connecting
            }
            // The loop above drains the launcher the session opened on connecting, so the next
            // started activity comes from the home key: key 1 with event type 2.
            PacketSoftkeyEventV12x home = new PacketSoftkeyEventV12x();
            home.keyId = 1;
            home.eventType = 2;
            send(headUnit, home);
            Intent launcher = null;
            for (int i = 0; i < 200 && launcher == null; i++) {
                idle(1);
                launcher = shadowOf(app).getNextStartedActivity();
            }
            assertEquals("com.bosch.myspin.INTENT_LAUNCHER_HOME", launcher.getAction());
            // With a default of true, this passes only when the extra is present and false.
            assertFalse(launcher.getBooleanExtra("com.bosch.myspin.EXTRA_IS_INITIATED_BY_RUNTIME_STATE", true));
        }
    }

    @Test
    public void theServerSdkAnswersFromTheLiveSession() throws Exception {
        try (HeadUnitStandIn headUnit = new HeadUnitStandIn()) {
            // the app is whitelisted for vehicle data key 3
            session.whitelist = Collections.singletonList(new PackageInfo(app.getPackageName(), app.getPackageName(),
                    new WhitelistEntry.Builder().setEnabled(true).setActivityName("A").setAppPackage("Maker")
                            .setResourceIds(Arrays.asList(1))
                            .setVehicleDataList(Collections.singletonList(new VehicleDataContainer(false, 3L)))
                            .build()));
            // Flags 1 | 16 | 256 = 273: phone calls, audio handling and focus control.
            session.connectV12x(headUnit, 1 | 16 | 256); // phone calls, audio handling, focus control
            showApp();
            MySpinServerSdk sdk = MySpinServerSdk.getInstance();
            // Polls about 5 s for the SDK to see the session.
            for (int i = 0; i < 200 && !sdk.isConnected(); i++) {
                idle(1);
            }
            assertTrue(sdk.isConnected());
            assertTrue(sdk.hasPhoneCallCapability());
            assertTrue(sdk.hasAudioHandlingCapability());
            assertTrue(sdk.hasFocusControlPriority());
            // Flags for position information and navigation were not set, so both must be false.
            assertFalse(sdk.hasPositionInformationCapability());
            assertFalse("no navigation on this head unit", sdk.getNavigationCapabilityState());

            final List<String> updates = new ArrayList<>();
            // The listener is registered for key 3, the key the whitelist grants.
            sdk.registerVehicleDataListener(new VehicleDataListener() {
                @Override
                public void onVehicleDataUpdate(long key, VehicleData data) {
                    updates.add(key + " " + data.get("value"));
                }
            }, 3L);
            PacketVehicleDataV12x speed = new PacketVehicleDataV12x();
            // The timestamp field carries the key 3; the payload's "value" of "87" must arrive as
            // the update "3 87".
            speed.timestamp.setValue(3); // the vehicle data key
            speed.info = new EncodedStringV12x("{\"value\":\"87\"}");
            send(headUnit, speed);
            awaitInput(updates, "3 87");
            // The SDK also keeps the last value, readable without a listener.
            assertEquals("87", String.valueOf(sdk.getVehicleData(3L).get("value")));
        }
    }
}
