/*
 * Feeds numbered SDK method calls with bundles into RemoteMethodManager and checks what reaches a
 * recording ServiceCallbacks. It also checks which registered app's Messenger receives messages.
 * setUp wires real managers around a do-nothing delegate proxy, a ClientRegistry that finds and
 * allows no client and a NavigateToHandler with no ServiceAccess. The tests therefore cover only
 * the paths that need none of these. from() stamps a bundle with a sender package and pid.
 * Messages go through a main-looper Handler and are only delivered once the test idles that
 * looper.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.bosch.myspin.serverimpl.service.ClientRegistry;
import com.bosch.myspin.serverimpl.service.RemoteExceptionManager;
import com.bosch.myspin.serverimpl.service.ServiceCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's method calls as RemoteMethodManager hands them on: requests for the service (open the
 * launcher, phone call, disconnect), messages back to a registered app, and calls it must drop.
 */
@RunWith(RobolectricTestRunner.class)
public class HmiRemoteMethodsTest {

    /**
     * Each service callback appends one line, so one list shows both which requests arrived and
     * their order.
     */
    private final List<String> toService = new ArrayList<>();
    private RemoteMethodManager methods;

    @Before
    public void setUp() {
        // Every delegate method returns null, whatever its return type, so audio focus and
        // push-to-talk calls change nothing the tests observe.
        MySpinEventDelegate delegate = (MySpinEventDelegate) Proxy.newProxyInstance(
                MySpinEventDelegate.class.getClassLoader(), new Class<?>[] {MySpinEventDelegate.class},
                (proxy, method, args) -> null);
        ServiceCallbacks service = new ServiceCallbacks() {
            @Override public void registerClient(RegisteredApp app) { }
            @Override public void onClientVisible(RegisteredApp app) { }
            @Override public void onAppPaused(RegisteredApp app) { }
            @Override public void onClientHidden(RegisteredApp app) { }
            @Override public void handleCommand(Bundle extras) { toService.add("call " + extras.getString("phonenumber")); }
            @Override public void handleClientMessage(ClientId clientId, int state) { toService.add("launcher state " + state); }
            @Override public void openLauncher() { toService.add("open launcher"); }
            @Override public void disconnect() { toService.add("disconnect"); }
            @Override public void handleIntent(Intent intent) { }
            @Override public void startActivity(Intent intent) { }
        };
        ClientRegistry registry = new ClientRegistry() {
            @Override public ClientId findClient(int uid, int pid) { return null; }
            @Override public boolean isClientAllowed(ClientId clientId) { return false; }
        };
        IntChangeListener headUnit = new IntChangeListener() {
            @Override public void onIndexChanged(int index) { }
            @Override public void onCountChanged(int count) { }
        };
        RemoteExceptionManager exceptions = new RemoteExceptionManager();
        methods = new RemoteMethodManager(exceptions, new AudioFocusManager(delegate, MySpinStackProxy.getInstance()),
                new VehicleDataManager(exceptions, null), new NavigateToHandler(null),
                new VoiceControlManager(registry, headUnit, exceptions), service, new PttManager(delegate, available -> { }));
    }

    /**
     * The package name and pid 3 identify the calling app. Without them the manager drops the
     * call, as the last test shows.
     */
    private static Bundle from(String packageName) {
        Bundle data = new Bundle();
        data.putString("com.bosch.myspin.KEY_PACKAGE_NAME", packageName);
        data.putInt("com.bosch.myspin.KEY_PID", 3);
        return data;
    }

    @Test
    public void serviceRequestsOfTheSdkReachTheService() {
        // Methods 19 to 22 map, in order, to opening the launcher, a phone call made with the
        // phonenumber extra, a launcher state taken from KEY_LAUNCHER_APP_STATE and a disconnect.
        // The name extra of the call is not part of what the service records.
        methods.handleMethod(19, from("com.example.maps"));
        Bundle call = from("com.example.maps");
        call.putString("name", "Office");
        call.putString("phonenumber", "+49 5121 0");
        methods.handleMethod(20, call);
        Bundle state = from("com.example.maps");
        state.putInt("com.bosch.myspin.KEY_LAUNCHER_APP_STATE", 2);
        methods.handleMethod(21, state);
        methods.handleMethod(22, from("com.example.maps"));
        assertEquals("[open launcher, call +49 5121 0, launcher state 2, disconnect]", toService.toString());
    }

    @Test
    public void messagesReachOnlyTheRegisteredAppUntilItLeaves() {
        final List<Integer> received = new ArrayList<>();
        Bundle register = from("com.example.maps");
        // Method 1 registers this Messenger for the sender in the bundle. Its handler runs on the
        // main looper, so received only changes after idle().
        register.putParcelable("com.bosch.myspin.KEY_SDK_MESSENGER", new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        }));
        methods.handleMethod(1, register);
        // The client id uses the same package and the pid 3 that from() wrote into the
        // registration bundle.
        ClientId maps = new ClientId("com.example.maps", 3);

        // A message for a different package is dropped, and only what 8 reaches the registered
        // app.
        methods.sendMessageToClient(new ClientId("com.example.other", 3), Message.obtain(null, 5));
        methods.sendMessageToClient(maps, Message.obtain(null, 8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[8]", received.toString());

        // After unregistering, the same client id no longer gets messages, and received stays at
        // the one entry from before.
        methods.onAppClientUnregistered(maps);
        shadowOf(Looper.getMainLooper()).idle();
        methods.sendMessageToClient(maps, Message.obtain(null, 8));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
    }

    @Test
    public void callsWithoutSenderOrIncompleteDataAreDropped() {
        // An empty bundle, a null bundle, method 21 without its state and the unknown method 99
        // all return without calling the service.
        methods.handleMethod(19, new Bundle());
        methods.handleMethod(19, null);
        methods.handleMethod(21, from("com.example.maps")); // no state
        methods.handleMethod(99, from("com.example.maps"));
        assertTrue(toService.isEmpty());
        // A return method with no data still answers with a bundle, an empty one, rather than
        // null.
        assertTrue(methods.handleReturnMethod(8, null).isEmpty());
    }
}
