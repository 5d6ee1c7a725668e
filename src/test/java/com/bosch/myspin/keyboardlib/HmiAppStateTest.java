/*
 * Checks the order of ServiceCallbacks calls that AppManager.onAppSelected makes as one client id
 * comes and goes. Every callback appends a "<state> <client id>" line to events, and the tests
 * read them back by index. client() builds a MySpinServiceClient whose only working method is
 * asBinder. Passing the same proxy again identifies the same client, while passing null for it
 * marks the app as gone. The SDK version argument decides whether a departed app is forgotten
 * (20300) or kept (20200).
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import com.bosch.myspin.serverimpl.service.ServiceCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The registered apps' states as AppManager reports them to the session service: an app that
 * registers with its activity is registered and resumed, an app without activity is paused, and a
 * new-SDK app that leaves is paused and unregistered.
 */
@RunWith(RobolectricTestRunner.class)
public class HmiAppStateTest {

    /**
     * One list per test instance, so indexes start at 0 in each test; the second test reads the
     * last entry instead.
     */
    private final List<String> events = new ArrayList<>();

    private final ServiceCallbacks service = new ServiceCallbacks() {
        @Override public void registerClient(RegisteredApp app) { events.add("registered " + app.getClientId()); }
        @Override public void onClientVisible(RegisteredApp app) { events.add("resumed " + app.getClientId()); }
        @Override public void onAppPaused(RegisteredApp app) { events.add("paused " + app.getClientId()); }
        @Override public void onClientHidden(RegisteredApp app) { events.add("unregistered " + app.getClientId()); }
        @Override public void handleCommand(Bundle extras) { }
        @Override public void handleClientMessage(ClientId clientId, int launcherAppState) { }
        @Override public void openLauncher() { }
        @Override public void disconnect() { }
        @Override public void handleIntent(Intent intent) { }
        @Override public void startActivity(Intent intent) { }
    };

    /**
     * A dynamic proxy answers asBinder with a Binder made once per client() call and returns null
     * for every other method. Two calls therefore give two different binders, while reusing
     * mapsClient keeps the same one.
     */
    private static MySpinServiceClient client() {
        final Binder binder = new Binder();
        return (MySpinServiceClient) Proxy.newProxyInstance(MySpinServiceClient.class.getClassLoader(),
                new Class<?>[] {MySpinServiceClient.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder : null);
    }

    @Test
    public void appsAreRegisteredResumedPausedAndUnregisteredInTurn() {
        AppManager apps = new AppManager();
        ClientId maps = new ClientId("com.example.maps", 7);
        MySpinServiceClient mapsClient = client();
        Bundle attributes = new Bundle();
        // This attribute becomes the foreground package's display name, which is checked as "Maps"
        // below.
        attributes.putString("com.bosch.myspin.KEY_WHITELIST_APP_ID", "Maps");

        // With a client and an activity name, a new client id is first registered and then
        // resumed. The two events land at indexes 0 and 1.
        apps.onAppSelected(service, maps, mapsClient, "com.example.maps.CarActivity", 20300, attributes);
        assertEquals("registered " + maps, events.get(0));
        assertEquals("resumed " + maps, events.get(1));
        assertSame(maps, apps.getForegroundApp().getClientId());
        assertEquals("Maps", apps.getForegroundPackage().getDisplayName());

        // The same client without an activity name only pauses it and clears the foreground app.
        // It is neither unregistered nor forgotten.
        apps.onAppSelected(service, maps, mapsClient, null, 20300, null);
        assertEquals("paused " + maps, events.get(2));
        assertNull(apps.getForegroundApp());

        apps.onAppSelected(service, maps, mapsClient, "com.example.maps.CarActivity", 20300, attributes);
        assertEquals("a known client is only resumed", "resumed " + maps, events.get(3));

        // A null client for version 20300 gives two events in order, paused and then unregistered,
        // and getApp no longer finds the id.
        apps.onAppSelected(service, maps, null, null, 20300, null);
        assertEquals("paused " + maps, events.get(4));
        assertEquals("unregistered " + maps, events.get(5));
        assertNull(apps.getApp(maps));
    }

    @Test
    public void oldSdkAppsStayKnownWhenTheyLeave() {
        AppManager apps = new AppManager();
        ClientId old = new ClientId("com.example.old", 8);
        apps.onAppSelected(service, old, client(), "com.example.old.Main", 20200, null);
        // With version 20200 the same null client gives a pause as its last event, and getApp
        // still returns the app.
        apps.onAppSelected(service, old, null, null, 20200, null);
        assertEquals("paused " + old, events.get(events.size() - 1));
        assertEquals(old, apps.getApp(old).getClientId());
    }
}
