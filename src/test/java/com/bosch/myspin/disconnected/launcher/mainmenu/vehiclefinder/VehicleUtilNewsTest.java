/*
 * Tests VehicleUtil's camera and view intents and its Geocoder address formatting. AnyGeocoder
 * replaces Geocoder for these tests and for VehicleFinderNewsTest, and answers from one static
 * list that each test sets before calling.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VehicleUtilNewsTest.AnyGeocoder.class)
public class VehicleUtilNewsTest {

    /** The code makes its own Geocoder: this shadow answers every instance from one list. */
    @Implements(Geocoder.class)
    public static class AnyGeocoder {
        /**
         * Static and mutable, so every Geocoder instance in every test sees the latest assignment;
         * each test sets it before use.
         */
        public static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Test
    public void cameraIntentWritesThroughTheFileProviderOnlyWhenACameraAppExists() {
        Application app = RuntimeEnvironment.getApplication();
        // The FileProvider keeps the folders of an earlier test's app: this test has its own.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
        // No activity handles image capture yet, so no camera intent is created.
        assertNull(VehicleUtil.createCameraIntent(app));

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Intent intent = VehicleUtil.createCameraIntent(app);
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.bosch.myspin.launcherapp.fileprovider/vehicle_images/vehiclePicture.jpg",
                output.toString());
        // The write grant lets the camera app write into the content URI it is given.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // Creating the camera intent must also create the folder the picture file lives in.
        assertTrue(VehicleUtil.getPictureFile(app).getParentFile().isDirectory());

        // The view intent opens the same content URI that the camera writes to, typed as an image.
        Intent view = VehicleUtil.createViewIntent(app);
        assertEquals(output, view.getData());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void addressJoinsTheGeocoderLinesAndIsNullWithoutResult() {
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location("test");
        location.setLatitude(48.7758);
        location.setLongitude(9.1829);
        AnyGeocoder.addresses = new ArrayList<>();
        // An empty Geocoder answer gives null rather than an empty string.
        assertNull(VehicleUtil.getAddressFromLocation(location, app));

        Address address = new Address(Locale.GERMANY);
        address.setAddressLine(0, "Marktplatz 3");
        address.setAddressLine(1, "70173 Stuttgart");
        address.setAddressLine(2, "Germany");
        AnyGeocoder.addresses = Collections.singletonList(address);

        // Lines "Marktplatz 3", "70173 Stuttgart", "Germany" become "Marktplatz 3" + "\n" + "70173
        // Stuttgart " + "Germany ": a newline after the first line, a space after each later one.
        assertEquals("Marktplatz 3\n70173 Stuttgart Germany ", VehicleUtil.getAddressFromLocation(location, app));
    }
}
