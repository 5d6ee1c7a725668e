// Stand-in for Google Play Services' com.google.android.gms.location.LocationServices.
// The fused provider is handed on to Android's LocationManager (GPS provider for updates, the
// newest known fix of the enabled providers for the last location), so Robolectric's
// ShadowLocationManager can feed it.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {

        private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

        private LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @SuppressWarnings("MissingPermission")
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            Location best = null;
            LocationManager lm = manager(client);
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            return best;
        }

        @SuppressWarnings("MissingPermission")
        @Override
        public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            registered.put(listener, forward);
            // Only the interval is passed on, with a minimum distance of 0. Priority and fastest
            // interval are ignored, whereas the real fused provider picks its sources by priority
            // and may deliver as often as the fastest interval.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, forward,
                    Looper.getMainLooper());
            client.addDisconnectHook(new GoogleApiClient.DisconnectHook() {
                @Override
                public void onDisconnect() {
                    removeLocationUpdates(client, listener);
                }
            });
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = registered.remove(listener);
            if (forward != null) {
                manager(client).removeUpdates(forward);
            }
        }
    };

    private LocationServices() {
    }
}
