/*
 * Checks LocationHelper.requestSingleLocation through Robolectric's LocationManager shadow. With
 * fine-location permission and GPS on, only the first of two updates reaches the callback. With
 * either one missing, no update reaches it. Each callback appends to found, which the tests then
 * inspect.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperNewsTest {

    private final List<Location> found = new ArrayList<>();

    private void request(Application app) {
        LocationHelper.requestSingleLocation(app, new LocationHelper.LocationCallback() {
            @Override
            public void onLocationFound(Location location) {
                found.add(location);
            }
        });
    }

    /**
     * Builds a GPS location at the given latitude with current wall-clock and elapsed-realtime
     * stamps and pushes it through the shadow. It then idles the main looper so listener callbacks
     * run before the caller asserts.
     */
    private static void fix(LocationManager lm, double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(9.18);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void oneFixIsReportedOnceWithPermissionAndGps() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        request(app);
        // 48.77 arrives first and 48.78 second; a single entry holding 48.77 shows the request
        // reported one update and ignored the next.
        fix(lm, 48.77);
        fix(lm, 48.78);

        assertEquals(1, found.size());
        assertEquals(48.77, found.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void nothingIsRequestedWithoutGpsOrPermission() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The first request is made with GPS off and the second with the permission denied; the
        // single update sent afterwards must reach neither callback.
        request(app);

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        request(app);

        fix(lm, 48.77);
        assertTrue(found.isEmpty());
    }
}
