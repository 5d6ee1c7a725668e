/*
 * Tests the server SDK singleton against a Session binder that Robolectric returns when the SDK
 * binds the service. setUp routes that bind intent to the session, gives the SDK the application
 * and records every connection-state change; tearDown releases the singleton. connect() resumes an
 * activity and then pushes screen attributes and visibility through the client the session
 * received. Fire-and-forget calls land in handleMethod; calls that need an answer land in
 * handleReturnMethod, which answers only commands 8 and 16.
 */
package com.bosch.myspin.serversdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;

import com.bosch.myspin.keyboardlib.AudioType;
import com.bosch.myspin.homescreen.HomeCarSession;
import com.bosch.myspin.keyboardlib.VoiceControlMessageType;
import com.bosch.myspin.serversdk.focuscontrol.FocusControlListener;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.serversdk.vehicledata.VehicleData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The server SDK answers from the live session. The session side is played by a binder
 * that speaks the service's bind interface (ACTION_BIND_MYSPIN_SERVICE) the way MySpinService does.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSdkSessionTest {

    /** The session's side of the bind interface, recording what the SDK asks for. */
    private static class Session extends HomeCarSession.Session {
        /**
         * Recorded side by side, so the argument bundle of a command sits at the same index as the
         * command.
         */
        final List<Integer> methods = new ArrayList<>();
        final List<Bundle> arguments = new ArrayList<>();
        Messenger vehicleMessenger;

        @Override
        public void handleMethod(int command, Bundle argument) {
            super.handleMethod(command, argument);
            methods.add(command);
            arguments.add(argument);
            if (command == 4) {
                // The messenger that arrives with command 4 is kept, so tests can push vehicle
                // data to the SDK through it.
                vehicleMessenger = argument.getParcelable("com.bosch.myspin.KEY_VEHICLE_DATA_MESSENGER");
            }
        }

        @Override
        public Bundle handleReturnMethod(int command, Bundle argument) {
            Bundle result = new Bundle();
            if (command == 8) {
                // Answering state 0 here makes getNavigationCapabilityState return true, as the
                // first test asserts.
                result.putInt("KEY_NAV_TO_STATE", 0);
            } else if (command == 16) {
                Bundle address = argument.getBundle("KEY_DEST_ADDRESS");
                // Returns true only when the destination bundle exists and names this city; any
                // other command gets an empty bundle.
                result.putBoolean("KEY_NAV_TO_RESULT", address != null
                        && "Stuttgart".equals(address.getString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CITY")));
            }
            return result;
        }
    }

    private final Session session = new Session();
    private final MySpinServerSdk sdk = MySpinServerSdk.getInstance();
    private final List<Boolean> connectionChanges = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The package is set explicitly, so this intent matches the one the SDK binds with and
        // reaches the session.
        Intent bind = new Intent("com.bosch.myspin.ACTION_BIND_MYSPIN_SERVICE").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app.getPackageName(), "com.bosch.myspin.serverimpl.service.MySpinService"), session);
        sdk.setApplication(app);
        sdk.registerConnectionStateListener(new MySpinServerSdk.ConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(boolean connected) {
                connectionChanges.add(connected);
            }
        });
        // Runs the queued bind callback so the SDK is attached to the session before any test
        // starts.
        idle();
    }

    @After
    public void tearDown() {
        // The SDK is a singleton shared by all tests, so it is released after each one.
        sdk.release();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity connect() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        idle();
        // Resuming the activity registers it at the session, which makes session.client available.
        assertNotNull("the resumed activity is registered at the session", session.client);
        Bundle attributes = new Bundle();
        attributes.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_WIDTH", 800);
        attributes.putInt("com.bosch.myspin.clientdata.KEY_SCREEN_HEIGHT", 480);
        attributes.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_WIDTH", 1600);
        attributes.putInt("com.bosch.myspin.clientdata.KEY_PHYSICAL_HEIGHT", 960);
        attributes.putBoolean("com.bosch.myspin.clientdata.KEY_HAS_PHONE_CALL_CAPABILITY", true);
        attributes.putBoolean("com.bosch.myspin.clientdata.KEY_IS_TWO_WHEELER", false);
        // Connected is set first; attributes and visibility then go through the client, and idle()
        // delivers the resulting calls to the SDK.
        session.connected = true;
        session.client.setAppAttributes(attributes);
        session.client.setVisible(true);
        idle();
        return activity;
    }

    @Test
    public void connectionStateAndHeadUnitDataComeFromTheSession() throws Exception {
        assertFalse(sdk.isConnected());
        Activity activity = connect();

        assertEquals(activity.getClass().getName(), session.registeredActivity);
        assertTrue(sdk.isConnected());
        // Exactly one change is recorded for the connect; the disconnect below makes it two.
        assertEquals(1, connectionChanges.size());
        assertEquals(new Point(800, 480), sdk.getScreenSize());
        assertEquals(new Point(1600, 960), sdk.getPhysicalScreenSize());
        // the app's views are laid out at the frame size times the capturing's density scale
        assertEquals(activity.getWindow().getDecorView().getHeight(), 960 * sdk.getDensityFactor(), 1f);
        assertEquals(5, sdk.getLayoutRowCount());
        assertTrue(sdk.hasPhoneCallCapability());
        assertFalse(sdk.isTwoWheeler());
        assertTrue(sdk.getNavigationCapabilityState());

        session.connected = false;
        session.client.setVisible(false);
        idle();
        assertFalse(sdk.isConnected());
        assertEquals(2, connectionChanges.size());
        // While disconnected, head-unit queries throw SdkException instead of returning stale
        // values.
        try {
            sdk.getScreenSize();
            fail("no head unit data without a connection");
        } catch (SdkException expected) {
            // the SDK refuses while disconnected
        }
    }

    @Test
    public void vehicleDataAndFocusEventsReachTheApp() throws Exception {
        connect();
        final List<VehicleData> updates = new ArrayList<>();
        VehicleDataListener listener = new VehicleDataListener() {
            @Override
            public void onVehicleDataUpdate(long key, VehicleData data) {
                updates.add(data);
            }
        };
        // Listens only for vehicle-data key 2, the key the test message carries.
        sdk.registerVehicleDataListener(listener, 2L);
        final List<MySpinFocusControlEvent> events = new ArrayList<>();
        sdk.registerFocusControlListener(new FocusControlListener() {
            @Override
            public void onFocusControlEvent(MySpinFocusControlEvent event) {
                events.add(event);
            }
        });

        assertTrue(sdk.getVehicleData(2L).containsKey("status"));
        Message moving = Message.obtain(null, 65347);
        Bundle data = new Bundle();
        data.putBoolean("value", true);
        data.putLong("com.bosch.myspin.EXTRA_VEHICLE_DATA_KEY", 2L);
        moving.setData(data);
        // The vehicle message goes through the messenger captured from command 4, and the focus
        // message goes through the session's SDK messenger; idle() delivers both.
        session.vehicleMessenger.send(moving);
        Message focus = Message.obtain(null, 5);
        Bundle focusData = new Bundle();
        focusData.putParcelable("KEY_FOCUS_CONTROL_EVENT",
                new MySpinFocusControlEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        focus.setData(focusData);
        session.sdkMessenger.send(focus);
        idle();

        assertEquals(1, updates.size());
        assertEquals(Boolean.TRUE, updates.get(0).get("value"));
        assertEquals(Boolean.TRUE, sdk.getVehicleData(2L).get("value"));
        assertEquals(1, events.size());
        assertEquals(KeyEvent.KEYCODE_DPAD_RIGHT, events.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, events.get(0).getAction());

        sdk.unregisterVehicleDataListener(listener);
        // Message.obtain copies the message, since one that has already been sent may not be
        // queued again. The copy must now reach no listener.
        session.vehicleMessenger.send(Message.obtain(moving));
        idle();
        assertEquals(1, updates.size());
    }

    @Test
    public void requestsGoToTheSessionAsMethodCalls() throws Exception {
        connect();

        assertTrue(sdk.initiatePhoneCall("Anna", "+49711"));
        // lastIndexOf finds the most recent phone-call command, and its arguments sit at the same
        // index.
        int call = session.methods.lastIndexOf(20);
        assertTrue(call >= 0);
        assertEquals("Anna", session.arguments.get(call).getString("name"));
        assertEquals("+49711", session.arguments.get(call).getString("phonenumber"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                session.arguments.get(call).getString("com.bosch.myspin.KEY_PACKAGE_NAME"));

        Bundle address = new Bundle();
        address.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CITY", "Stuttgart");
        assertTrue(sdk.initiateNavigationByAddress(address));

        sdk.requestAudioFocus(AudioType.Main);
        int audio = session.methods.lastIndexOf(3);
        assertTrue(audio >= 0);
        assertEquals(VoiceControlMessageType.Request.getValue(), session.arguments.get(audio).getInt("KEY_AUDIO_CONTROL"));
        assertEquals(AudioType.Main.getValue(), session.arguments.get(audio).getInt("KEY_AUDIO_TYPE"));

        sdk.openLauncher();
        // assertSame works here because Java caches boxed Integer values from −128 to 127, so 19
        // boxes to the same object as the list entry.
        assertSame(19, session.methods.get(session.methods.size() - 1));
    }

    @Test
    public void aLauncherThatIsNotReadyIsNotRegisteredUntilItIsReady() throws Exception {
        // Registration is suppressed while the SDK is not ready, so the resumed activity stays
        // unregistered.
        sdk.setReady(false);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            idle();
            assertNull(session.registeredActivity);

            sdk.setReady(true);
            // No idle() before this check: setReady(true) registers the waiting activity
            // synchronously.
            assertEquals(activity.getClass().getName(), session.registeredActivity);
        } finally {
            // Restores readiness even if an assert fails, so the shared singleton does not carry
            // the flag into other tests.
            sdk.setReady(true);
        }
    }
}
