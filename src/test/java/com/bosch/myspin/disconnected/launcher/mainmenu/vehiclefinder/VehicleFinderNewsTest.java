/*
 * Robolectric tests for VehicleFinderFragment hosted in a bare FragmentActivity. setUp seeds a
 * saved car position, address, notes and picture flag in AppPreferences, and open() attaches the
 * fragment. Each test then drives it through the shadow LocationManager, map touches, the camera
 * intent, the notification intent or activity lifecycle calls, and checks the views, the started
 * intents, the dialogs and the stored preferences. Geocoder results come from the static address
 * list of VehicleUtilNewsTest.AnyGeocoder, which tests set before they trigger a lookup.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.disconnected.launcher.common.PageHeaderListener;
import com.bosch.myspin.launcherapp.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VehicleUtilNewsTest.AnyGeocoder.class)
public class VehicleFinderNewsTest {

    /**
     * One thousandth of a degree of latitude is about 111 m, so offsets of 0.001 and 0.002 from
     * these coordinates give distances near 111 m and 222 m.
     */
    private static final double CAR_LAT = 48.7758;
    private static final double CAR_LON = 9.1829;

    private Application app;
    private AppPreferences prefs;
    /**
     * Every fragment the finder hands to showFragment, in call order; the notes test reads it.
     */
    private final List<Fragment> shown = new ArrayList<>();

    /**
     * Of all the listener callbacks, only showFragment has an effect, and that effect is
     * recording.
     */
    private final PageHeaderListener pages = new PageHeaderListener() {
        @Override public void showPage(HeaderIconType type) { }
        @Override public void showFragment(Fragment fragment, boolean addToBackStack) { shown.add(fragment); }
        @Override public void onNavigateUp() { }
        @Override public void onMenuClicked() { }
        @Override public void onClose() { }
        @Override public void onBackClicked() { }
    };

    @Before
    public void setUp() {
        // Starts each test with an empty geocoder result, because the list is a static field that
        // an earlier test may have set.
        VehicleUtilNewsTest.AnyGeocoder.addresses = new ArrayList<>();
        app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        // The FileProvider keeps the folders of the first test's app: this test has its own.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
        // Location and camera are granted by default; the permission test denies location again
        // afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched on so the finder has an enabled provider for the simulated fixes.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // As the main screen stores it on disconnect.
        prefs = AppPreferences.getInstance(app);
        // Coordinates are stored as floats, which keep about seven significant digits; this is why
        // the later position asserts allow a 0.0005 tolerance.
        prefs.setVehicleFinderLastLocationLatitude((float) CAR_LAT);
        prefs.setVehicleFinderLastLocationLongitude((float) CAR_LON);
        // A newline between the two lines and a trailing space; the title and the navigation URI
        // must carry this string exactly.
        prefs.setVehicleFinderLastLocationAddress("Parkstrasse 1\nStuttgart ");
        prefs.setVehicleFinderLastRegisteredTime(System.currentTimeMillis());
        // The notes are shown in address_text and must be cleared when a new position is saved.
        prefs.setVehicleFinderNotes("Level 2");
        prefs.setVehicleFinderPositionHasPicture(false);
    }

    /**
     * setup() brings the activity to resumed, and commitNow attaches the fragment synchronously.
     * Idling the main looper then runs posted work, such as map and dialog setup, so that callers
     * can assert at once.
     */
    private VehicleFinderFragment open(Intent intent) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class, intent).setup();
        VehicleFinderFragment fragment = new VehicleFinderFragment();
        fragment.setListener(pages);
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /**
     * Stamps the fix with the current wall clock and elapsed-realtime clock, so the fix carries
     * the time it was made.
     */
    private static Location at(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The one-element array lets the anonymous callback hand out the map. The callback may run as
     * posted work, so the looper is idled before reading, and the result is null if it never ran.
     */
    private static GoogleMap mapOf(View root) {
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) root.findViewById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        ShadowLooper.idleMainLooper();
        return map[0];
    }

    @Test
    public void finderShowsTheSavedCarMovesItOnATapAndNavigatesThere() {
        VehicleFinderFragment fragment = open(new Intent());
        View root = fragment.getView();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // The phone is about 111 m south of the car.
        shadowOf(lm).simulateLocation(at(CAR_LAT - 0.001, CAR_LON));
        ShadowLooper.idleMainLooper();

        assertEquals("Parkstrasse 1\nStuttgart ", text(root, R.id.title_text));
        assertEquals("Level 2", text(root, R.id.address_text));
        // The distance text is also the failure message. The regex accepts 110 m or 111 m: 0.001°
        // × about 111,000 m per degree gives roughly 111 m, less a little rounding.
        assertTrue(text(root, R.id.distance_text), text(root, R.id.distance_text).matches(".*11[01] m.*"));
        assertTrue(root.findViewById(R.id.navigationButton).isEnabled());

        // Navigation goes to the saved address.
        root.findViewById(R.id.navigationButton).performClick();
        Intent nav = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        // The navigation URI embeds the raw saved address, newline and trailing space included,
        // followed by mode=w.
        assertEquals("google.navigation:q=Parkstrasse 1\nStuttgart &mode=w", nav.getData().toString());

        // A tap on the map proposes the tapped place; confirming saves it with its Geocoder address.
        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, "Marktplatz 3");
        address.setAddressLine(1, "70173 Stuttgart");
        // Set before the tap so that the reverse lookup for the tapped point returns this two-line
        // address.
        VehicleUtilNewsTest.AnyGeocoder.addresses = Collections.singletonList(address);
        GoogleMap map = mapOf(root);
        // Converts a point 0.002° north and east of the car into screen pixels, so the touch lands
        // on that map position.
        Point p = map.getProjection().toScreenLocation(new LatLng(CAR_LAT + 0.002, CAR_LON + 0.002));
        MapView mapView = (MapView) root.findViewById(R.id.mapView);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same pixel, 50 ms apart, form a tap rather than a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        ShadowLooper.idleMainLooper();

        // The tap opens a confirmation dialog, and its positive button saves the proposed place.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveButton).performClick();
        ShadowLooper.idleMainLooper();

        // The tolerance covers both the float storage and the pixel rounding of the tapped point.
        assertEquals(CAR_LAT + 0.002, prefs.getVehicleFinderLastLocationLatitude(), 0.0005);
        assertEquals(CAR_LON + 0.002, prefs.getVehicleFinderLastLocationLongitude(), 0.0005);
        // Same shape as the seeded address: the address lines joined by a newline, ending with a
        // space.
        assertEquals("Marktplatz 3\n70173 Stuttgart ", prefs.getVehicleFinderLastLocationAddress());
        assertEquals("Marktplatz 3\n70173 Stuttgart ", text(root, R.id.title_text));
        // A new position drops the old notes.
        assertEquals("", prefs.getVehicleFinderNotes());
    }

    @Test
    public void setPositionBeforeAnyDeviceLocationKeepsTheSavedCar() {
        VehicleFinderFragment fragment = open(new Intent());
        View root = fragment.getView();

        // No device location has come in yet.
        root.findViewById(R.id.setPositionButton).performClick();
        ShadowLooper.idleMainLooper();

        // Without a device fix, the set-position button leaves the seeded latitude and title
        // unchanged.
        assertEquals(CAR_LAT, prefs.getVehicleFinderLastLocationLatitude(), 0.0005);
        assertEquals("Parkstrasse 1\nStuttgart ", text(root, R.id.title_text));
    }

    @Test
    public void photoGoesThroughTheFileProviderAndIsKept() throws Exception {
        // Registering a resolvable activity for ACTION_IMAGE_CAPTURE lets the fragment find a
        // camera app to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        VehicleFinderFragment fragment = open(new Intent());
        Activity activity = fragment.getActivity();

        fragment.getView().findViewById(R.id.action_button).performClick();

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera is told to write through a content URI from the FileProvider, not through a
        // file path.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.bosch.myspin.launcherapp.fileprovider/vehicle_images/vehiclePicture.jpg",
                output.toString());

        // The camera app writes the picture and returns.
        File picture = VehicleUtil.getPictureFile(app);
        // Stands in for the camera app: writes a small valid JPEG to the file behind that URI
        // before the result comes back.
        picture.getParentFile().mkdirs();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries null data, so the fragment can only use the file it named in
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

        assertTrue(prefs.isVehicleFinderPositionHasPicture());
        assertNotNull(VehicleUtil.loadVehiclePicture(app));
    }

    @Test
    public void notesFromTheNotificationOpenTheNotesPageWhichKeepsThem() {
        Intent fromNotification = new Intent("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER")
                .putExtra("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER_TAKE_NOTES", true);
        VehicleFinderFragment fragment = open(fromNotification);

        // The take-notes extra makes the finder open the notes page once, while it is being
        // attached.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof VehicleNotesFragment);
        // The extra is removed from the activity's intent once it has been handled.
        assertFalse(fragment.getActivity().getIntent().hasExtra("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER_TAKE_NOTES"));

        FragmentActivity activity = fragment.getActivity();
        // The notes fragment is attached here, which gives it a view the test can edit.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, shown.get(0)).commitNow();
        ShadowLooper.idleMainLooper();
        ((TextView) shown.get(0).getView().findViewById(R.id.notes_field)).setText("Next to the exit");
        // Removing the notes fragment is the step that stores the typed text in the notes
        // preference.
        activity.getSupportFragmentManager().beginTransaction().remove(shown.get(0)).commitNow();

        assertEquals("Next to the exit", prefs.getVehicleFinderNotes());
    }

    @Test
    public void aProviderChangeWithGpsStillOnKeepsTheDistanceUpdating() {
        VehicleFinderFragment fragment = open(new Intent());
        View root = fragment.getView();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(at(CAR_LAT - 0.001, CAR_LON));
        ShadowLooper.idleMainLooper();

        // Network location is switched on as well (the system broadcasts the provider change); GPS stays on.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Advances the clock by one second so that work the provider change delayed gets to run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // A second later the phone is another 111 m away from the car.
        shadowOf(lm).simulateLocation(at(CAR_LAT - 0.002, CAR_LON));
        ShadowLooper.idleMainLooper();
        // At 0.002° south the distance is about 222 m; a match shows that location updates still
        // reach the distance view.
        assertTrue(text(root, R.id.distance_text), text(root, R.id.distance_text).matches(".*22[0-9] m.*"));
    }

    @Test
    public void stopAndStartLeavesNoSecondLocationClientConnected() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class, new Intent()).setup();
        VehicleFinderFragment fragment = new VehicleFinderFragment();
        fragment.setListener(pages);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        // Reads the private client field by reflection, so the instance before the restart can be
        // compared with the one after it.
        GoogleApiClient first = ReflectionHelpers.getField(fragment, "googleApiClient");

        // Drives the activity through pause, stop, start and resume. The fragment follows,
        // possibly replacing its client on the way.
        controller.pause().stop().start().resume();
        ShadowLooper.idleMainLooper();

        GoogleApiClient now = ReflectionHelpers.getField(fragment, "googleApiClient");
        assertTrue(now.isConnected());
        // Either the client is the same one, or the old one has been disconnected, so at most one
        // client stays connected.
        assertTrue("the replaced client is still connected", first == now || !first.isConnected());
    }

    @Test
    public void withoutLocationPermissionTheFinderAsksForIt() {
        // Revokes the location permission that setUp granted, before the fragment is opened.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(new Intent());
        // The latest dialog must be the location permission request, identified by its title
        // string.
        assertEquals(app.getString(R.string.locationPermissionTitle),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
    }
}
