/*
 * Tests, each on its own under Robolectric with the Wi-Fi Direct shadow, the two parts the service
 * builds on. In BluetoothPeerConnection, a fake bonded car is accepted on the link's server socket
 * and one JSON line goes each way. WlanP2pManager's states are driven by hand-made connection
 * broadcasts or, for a group the phone owns, by GroupCreateAction. Every test builds its object,
 * adds a listener, calls initialize and then calls destroy in finally, so a failed assertion still
 * tears it down before the next test.
 */
package com.bosch.myspin.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;

import com.bosch.myspin.keyboardlib.BluetoothPeerConnection;
import com.bosch.myspin.keyboardlib.ConnectionListener;
import com.bosch.myspin.keyboardlib.ConnectionState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiDirectFramework.class)
public class WlanPeerLinkTest {

    /**
     * Shared with WlanConnectivityServiceTest. It reads the private serverSocket field by
     * reflection and polls every 10 ms for up to 5 seconds, because the field is still null for a
     * while after initialize returns; unlike waitFor, it never idles the main looper. The field is
     * looked up by its name as a string, so renaming it in BluetoothPeerConnection breaks both
     * tests at run time.
     */
    static BluetoothServerSocket listeningSocket(BluetoothPeerConnection link) throws Exception {
        Field field = BluetoothPeerConnection.class.getDeclaredField("serverSocket");
        field.setAccessible(true);
        long deadline = System.currentTimeMillis() + 5000;
        while (field.get(link) == null) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        return (BluetoothServerSocket) field.get(link);
    }

    @Test
    public void namesAndAddressesAreExchangedOverTheBluetoothPeerLink() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // This is the setup the service test uses: the adapter is on and the car is the only bond,
        // here named mySPIN car, the name handed to setRemoteName below.
        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(car).setName("mySPIN car");
        shadowOf(adapter).setBondedDevices(Collections.singleton(car));

        final List<ConnectionState> states = new CopyOnWriteArrayList<>();
        final BlockingQueue<Map<String, String>> peerInfo = new LinkedBlockingQueue<>();
        BluetoothPeerConnection link = new BluetoothPeerConnection();
        link.setRemoteName("mySPIN car");
        // Both callbacks may come from the link's threads, so states go into a copy-on-write list
        // and peer info into a blocking queue the test can wait on.
        link.addListener(new ConnectionListener() {
            @Override
            public void onStateChanged(ConnectionState state) {
                states.add(state);
            }

            @Override
            public void onWlanPeerInfoReceived(Map<String, String> wlanPeerInfo) {
                peerInfo.add(wlanPeerInfo);
            }
        });
        link.initialize(context);
        try {
            // the car connects to the RFCOMM service the link listens on
            BluetoothSocket socket = shadowOf(listeningSocket(link)).deviceConnected(car);
            // Asked only once the car is connected; the request goes out as one JSON line of type
            // wlanInfo with this phone's name and mac.
            link.requestWlanPeerInfo("phone-p2p", "02:00:00:00:00:01");

            BufferedReader fromPhone = new BufferedReader(
                    new InputStreamReader(shadowOf(socket).getOutputStreamSink(), StandardCharsets.UTF_8));
            JSONObject request = new JSONObject(fromPhone.readLine());
            assertEquals("wlanInfo", request.getString("type"));
            assertEquals("phone-p2p", request.getString("name"));
            assertEquals("02:00:00:00:00:01", request.getString("mac"));

            OutputStream toPhone = shadowOf(socket).getInputStreamFeeder();
            // The car's answer ends with a newline, like the request.
            toPhone.write(("{\"status\":\"ok\",\"type\":\"wlanInfo\",\"name\":\"car-p2p\",\"mac\":\"02:00:00:00:00:02\"}\n")
                    .getBytes(StandardCharsets.UTF_8));
            toPhone.flush();

            // Waits up to 5 seconds for the listener to receive the parsed answer as a map of name
            // and mac.
            Map<String, String> info = peerInfo.poll(5, TimeUnit.SECONDS);
            assertEquals("car-p2p", info.get("name"));
            assertEquals("02:00:00:00:00:02", info.get("mac"));
            // Both states must have been seen; their order is not checked.
            assertTrue(states.contains(ConnectionState.CONNECTING));
            assertTrue(states.contains(ConnectionState.CONNECTED));
            // Connecting leaves the remote name as it was set.
            assertEquals("mySPIN car", link.getRemoteName());
        } finally {
            link.destroy(context);
        }
    }

    @Test
    public void joiningTheCarsGroupReachesConnected() {
        Context context = RuntimeEnvironment.getApplication();
        final List<P2pState> states = new CopyOnWriteArrayList<>();
        WlanP2pManager manager = new WlanP2pManager();
        manager.addListener(new P2pStateListener() {
            @Override
            public void onStateChanged(P2pState newState, P2pErrorCode errorCode) {
                states.add(newState);
            }
        });
        manager.initialize(context);
        try {
            // Enables Wi-Fi Direct and gives this phone's details; after idle, the manager returns
            // them through its getters.
            context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                    .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
            WifiP2pDevice phone = new WifiP2pDevice();
            phone.deviceName = "phone-p2p";
            phone.deviceAddress = "02:00:00:00:00:01";
            context.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                    .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, phone));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("phone-p2p", manager.getThisDeviceName());
            assertEquals("02:00:00:00:00:01", manager.getThisDeviceAddress());

            // With a connect pending, a disconnected broadcast without a group leaves the state at
            // DISCONNECTED rather than an error.
            manager.connect("car-p2p", "02:00:00:00:00:02", 30);
            context.sendBroadcast(connectionChanged(null, NetworkInfo.State.DISCONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(P2pState.DISCONNECTED, manager.getState());

            // a group whose owner is the car: the phone has joined it
            WifiP2pDevice car = new WifiP2pDevice();
            car.deviceName = "car-p2p";
            car.deviceAddress = "02:00:00:00:00:02";
            WifiP2pGroup group = new WifiP2pGroup();
            ReflectionHelpers.callInstanceMethod(group, "setOwner", ClassParameter.from(WifiP2pDevice.class, car));
            context.sendBroadcast(connectionChanged(group, NetworkInfo.State.CONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(P2pState.CONNECTED, manager.getState());
            // DISCONNECTED is reported twice in a row before CONNECTED, so repeated reports of the
            // same state reach the listener; dropping repeats would break this.
            assertEquals(Arrays.asList(P2pState.DISCONNECTED, P2pState.DISCONNECTED, P2pState.CONNECTED), states);
        } finally {
            manager.destroy(context);
        }
    }

    @Test
    public void thePhoneCreatesAGroupTheCarJoins() {
        Context context = RuntimeEnvironment.getApplication();
        final List<P2pState> states = new CopyOnWriteArrayList<>();
        WlanP2pManager manager = new WlanP2pManager();
        manager.addListener(new P2pStateListener() {
            @Override
            public void onStateChanged(P2pState newState, P2pErrorCode errorCode) {
                states.add(newState);
            }
        });
        manager.initialize(context);
        try {
            // Gets a channel from the shadowed framework manager so that the group can be stored
            // against it; GroupCreateAction is handed the same manager and channel.
            WifiP2pManager p2p = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
            WifiP2pManager.Channel channel = p2p.initialize(context, Looper.getMainLooper(), null);
            // the group the framework reports once it is created: the phone owns it, the car is a client
            WifiP2pDevice phone = new WifiP2pDevice();
            phone.deviceName = "phone-p2p";
            phone.deviceAddress = "02:00:00:00:00:01";
            WifiP2pDevice car = new WifiP2pDevice();
            car.deviceName = "car-p2p";
            car.deviceAddress = "02:00:00:00:00:02";
            WifiP2pGroup group = new WifiP2pGroup();
            ReflectionHelpers.callInstanceMethod(group, "setOwner", ClassParameter.from(WifiP2pDevice.class, phone));
            // addClient, like setOwner, is hidden API and is reached by reflection.
            ReflectionHelpers.callInstanceMethod(group, "addClient", ClassParameter.from(WifiP2pDevice.class, car));
            // The shadow now answers group info requests on this channel with this group.
            shadowOf(p2p).setGroupInfo(channel, group);

            GroupCreateAction action = new GroupCreateAction(manager, p2p, channel);
            action.stopDiscovery();
            // The single GROUP_CREATED report shows up only after the main looper idles.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList(P2pState.GROUP_CREATED), states);

            // the car in the group's members: connecting to it is done at once
            manager.connect("car-p2p", "02:00:00:00:00:02", 30);
            // Checked with no broadcast or idle after connect, so the state must change inside
            // connect itself.
            assertEquals(P2pState.CONNECTED, manager.getState());
        } finally {
            manager.destroy(context);
        }
    }

    @Test
    public void aGroupWithoutTheCarIsTheWrongPeer() {
        Context context = RuntimeEnvironment.getApplication();
        final List<P2pErrorCode> errors = new CopyOnWriteArrayList<>();
        WlanP2pManager manager = new WlanP2pManager();
        manager.addListener(new P2pStateListener() {
            @Override
            public void onStateChanged(P2pState newState, P2pErrorCode errorCode) {
                errors.add(errorCode);
            }
        });
        manager.initialize(context);
        try {
            // No address is given, and the group's owner also differs from the car by name, so
            // this test does not show whether the match uses the name or the address.
            manager.connect("car-p2p", null, 30);
            WifiP2pDevice other = new WifiP2pDevice();
            other.deviceName = "other";
            other.deviceAddress = "02:00:00:00:00:09";
            WifiP2pGroup group = new WifiP2pGroup();
            ReflectionHelpers.callInstanceMethod(group, "setOwner", ClassParameter.from(WifiP2pDevice.class, other));
            context.sendBroadcast(connectionChanged(group, NetworkInfo.State.CONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(P2pState.ERROR, manager.getState());
            // There is one report in all: connect itself reported nothing here, and the wrong
            // group gave ERROR with WRONG_PEER.
            assertEquals(Collections.singletonList(P2pErrorCode.WRONG_PEER), errors);
        } finally {
            manager.destroy(context);
        }
    }

    /**
     * A null group, as in the disconnect case, is stored as a null extra. The detailed state
     * follows the plain one: CONNECTED maps to CONNECTED, and anything else, such as DISCONNECTED,
     * maps to DISCONNECTED.
     */
    private static Intent connectionChanged(WifiP2pGroup group, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        return new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, info);
    }
}
