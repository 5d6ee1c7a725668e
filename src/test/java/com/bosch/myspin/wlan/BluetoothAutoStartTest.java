/*
 * Tests two Bluetooth paths with Robolectric. In the first, ACL connect and disconnect broadcasts
 * drive starting and stopping WlanP2PConnectivityService through auto start; the preferences
 * written in setUp decide whether that happens. In the second, BluetoothA2dpSwitcher drops every
 * A2DP device but the target. That test swaps ProviderHolder's static provider for a dynamic
 * proxy, which tearDown resets to null so later tests do not see it. sendAcl broadcasts an intent,
 * drains the main looper and returns the service intent that resulted.
 */
package com.bosch.myspin.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.keyboardlib.Provider;
import com.bosch.myspin.keyboardlib.ProviderHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothAutoStartTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app).setInitialSetupFinished(true);
        // auto start switched on, the app in the background (the preferences outlive earlier tests)
        AppPreferences.getInstance(app).setWlanP2pAutoStartEnabled(true);
        AppPreferences.getInstance(app).setWlanP2pAutoStartStopped(true);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(ProviderHolder.class, "provider", null);
    }

    /**
     * BluetoothDevice has no name setter, so the name is set on the Robolectric shadow.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    private Intent sendAcl(String action, BluetoothDevice device) {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        // Each call takes the next started service intent off the application's queue, so it
        // returns what this broadcast started, or null when nothing was started.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void receiverStartsAndStopsTheServiceForTheConfiguredDevice() {
        // The test relies on this name being accepted as the configured device while Headset is
        // ignored.
        BluetoothDevice car = device("00:11:22:33:44:55", "Car Launcher car");
        Intent start = sendAcl(BluetoothDevice.ACTION_ACL_CONNECTED, car);
        assertEquals(WlanP2PConnectivityService.ACTION_START_FOR_AUTO_START, start.getAction());
        assertEquals(WlanP2PConnectivityService.class.getName(), start.getComponent().getClassName());

        Intent stop = sendAcl(BluetoothDevice.ACTION_ACL_DISCONNECTED, car);
        assertEquals(WlanP2PConnectivityService.ACTION_STOP, stop.getAction());

        // other devices and a switched-off auto start leave the service alone
        assertNull(sendAcl(BluetoothDevice.ACTION_ACL_CONNECTED, device("00:11:22:33:44:66", "Headset")));
        AppPreferences.getInstance(app).setWlanP2pAutoStartEnabled(false);
        // With auto start switched off, the same device no longer starts the service.
        assertNull(sendAcl(BluetoothDevice.ACTION_ACL_CONNECTED, car));
    }

    /** The A2DP profile proxy of the phone: records which devices it is asked to disconnect. */
    public static class A2dpProfile implements BluetoothProfile {
        /**
         * The test's list, returned unchanged for every connection query.
         */
        final List<BluetoothDevice> connected;
        final List<String> disconnected = new ArrayList<>();

        A2dpProfile(List<BluetoothDevice> connected) {
            this.connected = connected;
        }

        public boolean disconnect(BluetoothDevice device) {
            disconnected.add(device.getName());
            return true;
        }

        public BluetoothAdapter getAdapter() {
            return BluetoothAdapter.getDefaultAdapter();
        }

        public void onServiceConnected(android.os.IBinder service) {
        }

        public void onServiceDisconnected() {
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return connected;
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            // The requested states are ignored; every listed device counts as connected.
            return connected;
        }

        @Override
        public int getConnectionState(BluetoothDevice device) {
            return connected.contains(device) ? STATE_CONNECTED : STATE_DISCONNECTED;
        }
    }

    @Test
    public void a2dpSwitcherKeepsOnlyTheTargetDevice() {
        // a launcher variant that supports A2DP target switching
        final Provider variant = ProviderHolder.getProvider();
        ReflectionHelpers.setStaticField(ProviderHolder.class, "provider", Proxy.newProxyInstance(
                Provider.class.getClassLoader(), new Class<?>[] {Provider.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Only this method is overridden to answer true; all other calls reach the
                        // captured provider with the same arguments.
                        return "isA2dpTargetSwitchingSupported".equals(method.getName())
                                ? Boolean.TRUE : method.invoke(variant, args);
                    }
                }));
        BluetoothDevice car = device("00:11:22:33:44:55", "Car Launcher");
        BluetoothDevice headset = device("00:11:22:33:44:66", "Headset");
        BluetoothDevice speaker = device("00:11:22:33:44:77", "Speaker");
        // The adapter is read from the switcher's own field, so the enabled state, bonded set and
        // profile proxy below apply to the instance it uses.
        BluetoothAdapter adapter = ReflectionHelpers.getField(BluetoothA2dpSwitcher.getInstance(), "bluetoothAdapter");
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(car, headset, speaker)));
        A2dpProfile a2dp = new A2dpProfile(Arrays.asList(headset, car, speaker));
        // Robolectric hands a2dp to anyone requesting the A2DP profile proxy from this adapter.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);

        BluetoothA2dpSwitcher.getInstance().handleAudioSwitching(app);
        // Drains the profile proxy callback and any switching work posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Car Launcher stays connected; the other two are dropped in the order of the connected
        // list (headset, car, speaker).
        assertEquals(Arrays.asList("Headset", "Speaker"), a2dp.disconnected);
    }
}
