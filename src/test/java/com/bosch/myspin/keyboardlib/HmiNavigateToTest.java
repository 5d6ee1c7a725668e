/*
 * Exercises NavigateToHandler against a ServiceAccess whose answers come from mutable test fields.
 * Tests can therefore switch the connection, the head unit's navigation readiness, the favorite
 * navigation app and the whitelist between calls. The protocol stack is a dynamic proxy: isReady
 * returns headUnitNavigates, and every other call is recorded as text in stackCalls. Requests go
 * in as bundles with the SDK's keys, and the handler's answer is read from KEY_NAV_TO_RESULT or
 * KEY_NAV_TO_STATE. Started activities are checked through Robolectric's shadow application.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Bundle;

import com.bosch.myspin.serverimpl.service.ServiceAccess;
import com.bosch.myspin.serverimpl.whitelist.PackageInfo;
import com.bosch.myspin.serverimpl.whitelist.PackageManagerHelper;
import com.bosch.myspin.serverimpl.whitelist.WhitelistEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules of the apps' navigate-to requests (the SDK's return methods 8, 9 and 16; the location case
 * over a live session is in HmiSessionJobsTest): addresses to the head unit's embedded navigation,
 * the favorite navigation app by intent, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class HmiNavigateToTest {

    private static final String NAV_APP = "com.example.navapp";

    private final Application app = RuntimeEnvironment.getApplication();
    /** Calls that reach the protocol stack, e.g. "sendLocation 48.1 11.5 Home". */
    private final List<String> stackCalls = new ArrayList<>();
    private final List<PackageInfo> whitelist = new ArrayList<>();
    /**
     * connected and headUnitNavigates start true, so each test starts with a reachable head unit
     * that can navigate. The refusal test switches them off one by one.
     */
    private boolean connected = true;
    private boolean headUnitNavigates = true;
    private ConnectionRequest settings;
    private NavigateToHandler handler;

    @Before
    public void setUp() {
        // Built per test in setUp, so a favorite app or launcher intent set by one test cannot
        // reach another.
        settings = new ConnectionRequest(null);
        final MySpinStack stack = (MySpinStack) Proxy.newProxyInstance(MySpinStack.class.getClassLoader(),
                new Class<?>[] {MySpinStack.class}, (proxy, method, args) -> {
                    // Every method except isReady returns null. The handler must not rely on a
                    // return value from any other stack call.
                    if (method.getName().equals("isReady")) {
                        return headUnitNavigates;
                    }
                    StringBuilder call = new StringBuilder(method.getName());
                    for (Object arg : args == null ? new Object[0] : args) {
                        // A NavigationDestination prints as "city/street", and every other
                        // argument through its toString. An address request is thus recorded as
                        // "sendRequest Hildesheim/Lindenstr. Office".
                        call.append(' ').append(arg instanceof NavigationDestination
                                ? ((NavigationDestination) arg).getCity() + "/" + ((NavigationDestination) arg).getStreet()
                                : arg);
                    }
                    stackCalls.add(call.toString());
                    return null;
                });
        final PackageManagerHelper helper = new PackageManagerHelper(app.getPackageManager(), app.getPackageName());
        // Each getter reads the field at call time rather than capturing a value. Changes a test
        // makes after setUp are what the handler sees.
        handler = new NavigateToHandler(new ServiceAccess() {
            @Override
            public Context getContext() {
                return app;
            }

            @Override
            public ConnectionRequest getSettings() {
                return settings;
            }

            @Override
            public boolean isEnabled() {
                return connected;
            }

            @Override
            public List<PackageInfo> getWhitelistedPackages() {
                return whitelist;
            }

            @Override
            public MySpinStack getScreenInfo() {
                return stack;
            }

            @Override
            public PackageManagerHelper getWhitelist() {
                return helper;
            }
        });
    }

    /**
     * Builds the bundle a location request arrives in: the Location under KEY_DEST_LOCATION and a
     * free-text description.
     */
    private static Bundle locationRequest(double latitude, double longitude, String description) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Bundle request = new Bundle();
        request.putParcelable("KEY_DEST_LOCATION", location);
        request.putString("KEY_DEST_DESCRIPTION", description);
        return request;
    }

    /** A whitelisted navigation app with an exported activity for the navigate-to action. */
    private void installNavigationApp() {
        // Both halves are needed for the favorite app to be used. There must be a whitelist entry
        // with the navigation flag, and an exported activity resolvable for the
        // INITIATE_NAVIGATION action in that package.
        whitelist.add(new PackageInfo(null, NAV_APP, new WhitelistEntry.Builder()
                .setEnabled(true).setNavigationApp(true) // the navigation flag of the launcher's entries
                .setResourceIds(Arrays.asList(1)).setActivityName("Nav").setAppPackage("Maker").build()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = NAV_APP;
        info.activityInfo.name = NAV_APP + ".NavigateActivity";
        info.activityInfo.exported = true;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = NAV_APP;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.bosch.myspin.action.INITIATE_NAVIGATION").setPackage(NAV_APP), info);
    }

    @Test
    public void addressesGoToTheHeadUnitsNavigation() {
        Bundle address = new Bundle();
        address.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_CITY", "Hildesheim");
        address.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_STREET", "Lindenstr.");
        address.putString("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION", "Office");
        Bundle request = new Bundle();
        request.putBundle("KEY_DEST_ADDRESS", address);
        // The address bundle is nested under KEY_DEST_ADDRESS. City and street become the
        // destination, and the description is passed as the next argument to the stack's
        // sendRequest.
        assertTrue(handler.handleAddressNavigation(request).getBoolean("KEY_NAV_TO_RESULT"));
        assertEquals("sendRequest Hildesheim/Lindenstr. Office", stackCalls.get(0));
    }

    @Test
    public void theFavoriteNavigationAppIsStartedInsteadOfTheEmbeddedOne() {
        installNavigationApp();
        settings.setFavoriteNavigation(NAV_APP);

        // With a favorite set, the location goes out as an intent to the favorite's activity, with
        // the location and description as extras, and the stack gets no call.
        assertTrue(handler.handleLocationNavigation(locationRequest(52.5, 13.4, "Gate"))
                .getBoolean("KEY_NAV_TO_RESULT"));
        assertTrue(stackCalls.isEmpty());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NAV_APP + ".NavigateActivity", started.getComponent().getClassName());
        Location sent = started.getParcelableExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_LOCATION");
        assertEquals(52.5, sent.getLatitude(), 0.0);
        assertEquals("Gate", started.getStringExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_DESCRIPTION"));

        // without a favorite the head unit's own navigation is preferred
        settings.setFavoriteNavigation(null);
        // Once the favorite is cleared, the same request reaches the stack, which is the only call
        // in stackCalls.
        handler.handleLocationNavigation(locationRequest(52.5, 13.4, "Gate"));
        assertEquals(1, stackCalls.size());
    }

    @Test
    public void requestsAreRefusedWhenDisconnectedInvalidOrWithoutAnyNavigation() {
        Bundle noLocation = new Bundle();
        // Bundles without a location or an address are answered with false before the connection
        // is checked.
        assertFalse(handler.handleLocationNavigation(noLocation).getBoolean("KEY_NAV_TO_RESULT"));
        Bundle noAddress = new Bundle();
        assertFalse(handler.handleAddressNavigation(noAddress).getBoolean("KEY_NAV_TO_RESULT"));

        headUnitNavigates = false;
        settings.setIntent(new Intent("com.bosch.myspin.INTENT_LAUNCHER_HOME").setPackage(app.getPackageName()));
        // A connected head unit that cannot navigate reports state -1. A location request then
        // fails and starts the launcher intent from the settings with -1 as its error extra.
        assertEquals(-1, handler.getStateBundle().getInt("KEY_NAV_TO_STATE"));
        assertFalse(handler.handleLocationNavigation(locationRequest(1, 2, "x")).getBoolean("KEY_NAV_TO_RESULT"));
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals("the launcher shows the error", -1, launcher.getIntExtra("com.bosch.myspin.EXTRA_LAUNCHER_HANDLE_ERROR", 0));

        connected = false;
        // Disconnection takes precedence and reports -2. Nothing reaches the stack and no further
        // activity starts. getNextStartedActivity already consumed the launcher intent, so null
        // here means no new one.
        assertEquals(-2, handler.getStateBundle().getInt("KEY_NAV_TO_STATE"));
        assertFalse(handler.handleLocationNavigation(locationRequest(1, 2, "x")).getBoolean("KEY_NAV_TO_RESULT"));
        assertTrue(stackCalls.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
