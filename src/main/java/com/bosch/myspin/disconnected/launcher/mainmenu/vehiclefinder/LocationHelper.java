package com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * helper class to get a single location update using the {@link android.location.LocationManager}
 */
public class LocationHelper {

    /**
     * Callback definition for the location update
     */
    public interface LocationCallback {
        /**
         * Notify the caller about a found location (only called when permission granted and GPS enabled)
         * @param location the found location
         */
        void onLocationFound(Location location);
    }

    /**
     * Requests a single location update using the {@link android.location.LocationManager}
     * only updates if permission is granted and location is found
     *
     * @param context the application context
     * @param callback the callback to be notified upon location update
     */
    @SuppressLint("MissingPermission") // permission is checked below
    public static void requestSingleLocation(final Context context, final LocationCallback callback) {
        // create an instance of the location manager
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // update location only when permission granted
        final boolean hasLocationPermission =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;

        // Only the GPS provider counts; network location alone is not enough to request an update.
        final boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // If permission or GPS is missing, the callback is never called, so callers must not wait
        // on it.
        if(hasLocationPermission && isGpsEnabled) {
            // create the criteria with best accuracy
            final Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            // request the position and wait for it
            locationManager.requestSingleUpdate(criteria, new LocationListener() {
                @Override
                public void onLocationChanged(final Location location) {
                    // Called at most once, since this is a single update.
                    callback.onLocationFound(location);
                }

                @Override
                public void onStatusChanged(final String s, final int i, final Bundle bundle) {
                    // ignore
                }

                @Override
                public void onProviderEnabled(final String s) {
                    // ignore
                }

                @Override
                public void onProviderDisabled(final String s) {
                    // ignore
                }
            }, null);
        }
    }
}
