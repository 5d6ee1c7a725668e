/*
 * Robolectric tests that drive the Wi-Fi Direct connectivity service through its start intents,
 * system broadcasts, binder interface and a simulated Bluetooth socket. setUp gives the device one
 * bonded car and marks the first-run preferences as done. The helpers idle the main looper and
 * poll the states a registered listener records. The first test walks the whole auto-start path:
 * the Bluetooth exchange, an error and retry, the connection, the activity launch and the stop.
 * The second registers a listener from another thread while a listener callback is running.
 */
package com.bosch.myspin.wlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.IBinder;
import android.os.Looper;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.keyboardlib.BluetoothPeerConnection;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWifiDirectFramework.class)
public class WlanConnectivityServiceTest {

    private Application app;
    /**
     * Reset before each test; it is the only bonded device, and the simulated Bluetooth connection
     * in the first test comes from it.
     */
    private BluetoothDevice car;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(car).setName("Car Launcher");
        shadowOf(adapter).setBondedDevices(Collections.singleton(car));
        // These flags are set through the same preferences singleton that the first test later
        // polls for the car's P2P name and address.
        AppPreferences.getInstance(app).setInitialSetupFinished(true);
        AppPreferences.getInstance(app).setQuickStartGuideFinished(true);
        // this version ran before: no setup again
        AppPreferences.getInstance(app).setNewFeatDialogVersionCode(1);
    }

    /**
     * Records each state in arrival order. The copy-on-write list matters because waitFor reads it
     * while other threads may add to it, and in the second test a binder thread registers while
     * the main thread is delivering a state.
     */
    private static class Listener extends WlanP2PConnectivityListener.Stub {
        final List<ConnectivityState> states = new CopyOnWriteArrayList<>();

        @Override
        public void onConnectivityChanged(ConnectivityState state) {
            states.add(state);
        }
    }

    /**
     * Broadcast receivers and posted work run only when the paused main looper is idled, so each
     * step that sends a broadcast calls this before it checks results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks every 10 ms for up to 5 s and idles the looper on each round so that work handed back
     * from background threads runs. If the element arrives on the third round, it returns after
     * about 30 ms. Past the deadline, it fails with the list's contents.
     */
    private static void waitFor(List<?> list, Object element) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!list.contains(element)) {
            assertTrue("waiting for " + element + " in " + list, System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Called afresh at each check, so the actions asserted are those of the latest notification
     * posted under this id.
     */
    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1909);
    }

    /**
     * Builds the connection-changed broadcast for a formed group with the given owner. setOwner is
     * not public API, so it is called by reflection. The network info is in the CONNECTED state.
     */
    private static Intent groupConnected(WifiP2pDevice owner) {
        WifiP2pGroup group = new WifiP2pGroup();
        ReflectionHelpers.callInstanceMethod(group, "setOwner", ClassParameter.from(WifiP2pDevice.class, owner));
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        return new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, connected);
    }

    @Test
    public void autoStartConnectsOverBluetoothAndWifiDirectAndOpensVehicleMode() throws Exception {
        // Starts with the auto-start action as start id 1. Later commands reuse this controller
        // with ids 2 and 3.
        ServiceController<WlanP2PConnectivityService> controller = Robolectric.buildService(
                WlanP2PConnectivityService.class,
                new Intent(WlanP2PConnectivityService.ACTION_START_FOR_AUTO_START)).create().startCommand(0, 1);
        WlanP2PConnectivityService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Stop", notification.actions[0].title.toString());

        Listener listener = new Listener();
        // On a local binder, asInterface returns the stub itself, so the calls below run
        // in-process and synchronously.
        IBinder binder = service.onBind(new Intent(app, WlanP2PConnectivityService.class));
        WlanP2PConnectivityInformation information = WlanP2PConnectivityInformation.Stub.asInterface(binder);
        information.registerListener(listener);

        // Wi-Fi Direct is reported on, and the phone's own P2P name and address are announced. The
        // request sent to the car must carry these.
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        WifiP2pDevice phone = new WifiP2pDevice();
        phone.deviceName = "phone-p2p";
        phone.deviceAddress = "02:00:00:00:00:01";
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, phone));
        idle();

        // the car connects to the phone's Bluetooth service and asks are exchanged
        BluetoothPeerConnection link = ReflectionHelpers.getField(service, "peerInfoProvider");
        BluetoothSocket socket = shadowOf(WlanPeerLinkTest.listeningSocket(link)).deviceConnected(car);
        waitFor(listener.states, ConnectivityState.BT_CONNECTED);
        // The service's request is read as a single line of JSON from what it wrote to the socket.
        JSONObject request = new JSONObject(new BufferedReader(new InputStreamReader(
                shadowOf(socket).getOutputStreamSink(), StandardCharsets.UTF_8)).readLine());
        assertEquals("phone-p2p", request.getString("name"));
        assertEquals("02:00:00:00:00:01", request.getString("mac"));
        OutputStream toPhone = shadowOf(socket).getInputStreamFeeder();
        // Writing to the socket's input side acts as the car's reply: a newline-terminated JSON
        // line with status ok, type wlanInfo and the car's P2P identity.
        toPhone.write("{\"status\":\"ok\",\"type\":\"wlanInfo\",\"name\":\"car-p2p\",\"mac\":\"02:00:00:00:00:02\"}\n"
                .getBytes(StandardCharsets.UTF_8));
        toPhone.flush();
        // The reply's effect shows only as the stored device name, so the preferences are polled
        // with the same 5 s and 10 ms pattern as waitFor.
        long deadline = System.currentTimeMillis() + 5000;
        while (!"car-p2p".equals(AppPreferences.getInstance(app).getWlanP2pLastP2pDeviceName())) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            idle();
        }
        assertEquals("02:00:00:00:00:02", AppPreferences.getInstance(app).getWlanP2pLastP2pDeviceAddress());

        // a group without the car is an error: the notification offers a retry, which shows the discovery at once
        WifiP2pDevice other = new WifiP2pDevice();
        other.deviceName = "other";
        other.deviceAddress = "02:00:00:00:00:09";
        // The owner's address differs from the car's stored address, so the listener must see
        // ERROR.
        app.sendBroadcast(groupConnected(other));
        waitFor(listener.states, ConnectivityState.ERROR);
        Notification.Action retry = notification().actions[1];
        assertEquals("Retry", retry.title.toString());
        // The index where the next state will land. The assertion reads it without idling, so
        // WLAN_DISCOVERY must be published inside the retry's onStartCommand itself.
        int before = listener.states.size();
        controller.withIntent(shadowOf(retry.actionIntent).getSavedIntent()).startCommand(0, 2);
        assertEquals(ConnectivityState.WLAN_DISCOVERY, listener.states.get(before));

        // the phone joins the car's group
        WifiP2pDevice carP2p = new WifiP2pDevice();
        carP2p.deviceName = "car-p2p";
        carP2p.deviceAddress = "02:00:00:00:00:02";
        // This owner matches the name and address the car sent, so the state must reach CONNECTED.
        app.sendBroadcast(groupConnected(carP2p));
        waitFor(listener.states, ConnectivityState.CONNECTED);
        assertEquals(ConnectivityState.CONNECTED, information.getConnectivityState());
        // Once connected, only one action remains, and the stop step below uses it as index 0.
        assertEquals(1, notification().actions.length);

        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(DisconnectedMySpinServiceControlActivity.class.getName(), launched.getComponent().getClassName());
        // The extra defaults to false, so the check fails if the launch intent lacks it.
        assertTrue(launched.getBooleanExtra("com.bosch.myspin.INTENT_EXTRA_LAUNCH_IN_VEHICLE_MODE", false));

        // the notification's stop action ends the service
        controller.withIntent(shadowOf(notification().actions[0].actionIntent).getSavedIntent()).startCommand(0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
    }

    @Test
    public void aListenerRegisteredOverBinderWhileTheServiceNotifiesDoesNotBreakTheNotification() throws Exception {
        ServiceController<WlanP2PConnectivityService> controller = Robolectric.buildService(
                WlanP2PConnectivityService.class,
                new Intent(WlanP2PConnectivityService.ACTION_START_FOR_AUTO_START)).create().startCommand(0, 1);
        WlanP2PConnectivityService service = controller.get();
        final WlanP2PConnectivityInformation information = WlanP2PConnectivityInformation.Stub.asInterface(
                service.onBind(new Intent(app, WlanP2PConnectivityService.class)));
        final Listener second = new Listener();
        // while the main thread notifies this listener of a change, a second client registers on a binder thread
        Listener first = new Listener() {
            @Override
            public void onConnectivityChanged(ConnectivityState state) {
                super.onConnectivityChanged(state);
                Thread binderThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            information.registerListener(second);
                        } catch (android.os.RemoteException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                binderThread.start();
                try {
                    binderThread.join(1000);
                } catch (InterruptedException e) {
                    // The callback cannot throw InterruptedException, so the interrupt flag is
                    // restored instead.
                    Thread.currentThread().interrupt();
                }
            }
        };
        information.registerListener(first);

        // Wi-Fi Direct is switched off: the new state goes out to the listeners
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_DISABLED));
        idle();
        assertEquals(first.states.toString(), 1, first.states.size());
        assertEquals(first.states, second.states);
        controller.destroy();
    }
}
