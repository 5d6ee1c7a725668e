/*
 * Drives the main phone screen under Robolectric through the vehicle finder and the
 * unsupported-cloud check. The geocoder is shadowed by VehicleUtilNewsTest.AnyGeocoder, so each
 * test can set the address list it returns. setUp marks the new-feature dialog, the initial setup
 * and the quick start guide as done, so building DisconnectedMySpinServiceControlActivity lands on
 * the main screen. One test disconnects and feeds a GPS fix, then reads the saved position and the
 * posted notification. One starts the screen from the notification's notes intent, and one
 * broadcasts the cloud client's unsupported-version action and reads the resulting dialog.
 */
package com.bosch.myspin.disconnected.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder.VehicleUtilNewsTest;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.ConnectionState;
import com.bosch.myspin.launcherlib.internal.LauncherPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.util.Collections;
import java.util.Locale;

/** What the main phone screen does for the vehicle finder and the cloud check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VehicleUtilNewsTest.AnyGeocoder.class)
public class MainScreenNewsTest {

    /**
     * Both fields are set again in setUp for every test; values written through prefs are the ones
     * the screen later reads.
     */
    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        // Version code 1 marks the installed version as already seen, so no upgrade step resets
        // the two flags that follow.
        prefs.setNewFeatDialogVersionCode(1);
        prefs.setInitialSetupFinished(true);
        prefs.setQuickStartGuideFinished(true);
    }

    /**
     * Builds the screen to resumed and drains the main looper, so work posted during creation has
     * run before a test acts on it.
     */
    private DisconnectedMySpinServiceControlActivity start() {
        DisconnectedMySpinServiceControlActivity activity =
                Robolectric.buildActivity(DisconnectedMySpinServiceControlActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void disconnectFromTheCarSavesItsPositionAndPostsTheFinderNotification() {
        // Permission, GPS provider and geocoder result are all prepared before start(), because
        // the screen is built only after them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, "Marktplatz 3");
        VehicleUtilNewsTest.AnyGeocoder.addresses = Collections.singletonList(address);
        prefs.setVehicleNotification(true);
        prefs.setVehicleFinderNotes("old notes");
        DisconnectedMySpinServiceControlActivity activity = start();

        // The fix is simulated only after the disconnect, so the screen must already be listening
        // for location updates when it arrives.
        activity.onConnectionStateChanged(ConnectionState.DISCONNECTED);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.7758);
        here.setLongitude(9.1829);
        // Both the wall-clock and the elapsed-realtime stamps are taken from now, so the fix is
        // current by either clock.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(here);
        ShadowLooper.idleMainLooper();

        // The setters take floats (the notes test passes 48.7758f), so the 1e-4 delta absorbs
        // float rounding of the stored coordinates.
        assertEquals(48.7758, prefs.getVehicleFinderLastLocationLatitude(), 1e-4);
        assertEquals(9.1829, prefs.getVehicleFinderLastLocationLongitude(), 1e-4);
        // The saved address is each address line followed by a newline, so the single line set on
        // the geocoder comes back with one trailing newline.
        assertEquals("Marktplatz 3\n", prefs.getVehicleFinderLastLocationAddress());
        // The registration time must fall within the 60000 ms, that is one minute, before this
        // assertion.
        assertTrue(System.currentTimeMillis() - prefs.getVehicleFinderLastRegisteredTime() < 60000);
        // The notification is looked up by its fixed id, and it must sit on the vehicle finder
        // channel.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(-1060454374);
        assertEquals("myspin_notification_channel_vehicle_finder", notification.getChannelId());
    }

    /**
     * Searches the fragment tree depth first. It returns true when a resumed fragment of the given
     * class sits at this level, or when an added fragment's child manager holds one. && binds
     * tighter than ||, so isAdded only guards the descent, and children of fragments that are not
     * added are never searched.
     */
    private static boolean shows(android.support.v4.app.FragmentManager manager, Class<?> page) {
        for (android.support.v4.app.Fragment fragment : manager.getFragments()) {
            if (page.isInstance(fragment) && fragment.isResumed()
                    || fragment.isAdded() && shows(fragment.getChildFragmentManager(), page)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void notesActionOfTheFinderNotificationOpensTheNotesPage() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A saved position exists beforehand, as after an earlier disconnect, so the finder has a
        // place to open notes for.
        prefs.setVehicleFinderLastLocationLatitude(48.7758f);
        prefs.setVehicleFinderLastLocationLongitude(9.1829f);
        prefs.setVehicleFinderLastLocationAddress("Marktplatz 3");
        prefs.setVehicleFinderLastRegisteredTime(System.currentTimeMillis());
        // as the notification's action starts it
        Intent notes = new Intent("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER")
                .setPackage(app.getPackageName())
                .putExtra("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER_TAKE_NOTES", true);
        // Resolving the implicit intent proves that the manifest routes the notification's action
        // to this activity. Only after that is the class set explicitly, so Robolectric can build
        // it.
        assertEquals(DisconnectedMySpinServiceControlActivity.class.getName(),
                app.getPackageManager().resolveActivity(notes, 0).activityInfo.name);
        notes.setClass(app, DisconnectedMySpinServiceControlActivity.class);
        // a phone that has been up for a while (the menu ignores taps within 350 ms of boot)
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        DisconnectedMySpinServiceControlActivity activity =
                Robolectric.buildActivity(DisconnectedMySpinServiceControlActivity.class, notes).setup().get();
        ShadowLooper.idleMainLooper();

        // The notes page may sit inside nested child fragments, which is why the recursive search
        // is used instead of a top-level lookup.
        assertTrue(shows(activity.getSupportFragmentManager(),
                com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder.VehicleNotesFragment.class));
    }

    @Test
    public void unsupportedCloudVersionShowsTheStoreDialog() {
        // The cloud app list is switched on and the last-shown timestamp is zeroed, so no earlier
        // showing carries over into this test.
        LauncherPreferences.getInstance(app).setCloudWhitelistEnabled(true);
        prefs.setUnsupportedCloudDialogLastShownTimestamp(0);
        start();

        // as the cloud client reports an unsupported protocol version
        app.sendBroadcast(new Intent("com.bosch.softtec.cloud.client.sdk.myspin.ACTION_UNSUPPORTED_PROTOCOL_VERSION"));
        ShadowLooper.idleMainLooper();

        // getLatestDialog returns the most recently shown dialog, which must be the one the
        // broadcast caused.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.unsupported_cloud_title),
                ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
    }
}
