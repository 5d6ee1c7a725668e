// Stand-in for Google Play Services' com.google.android.gms.location.LocationRequest: the interval
// is handed on to Android's LocationManager by LocationServices.FusedLocationApi.
package com.google.android.gms.location;

public final class LocationRequest {
    long interval = 3600000L;
    long fastestInterval = 600000L;
    int priority = 102;

    /**
     * No range check here, while the real setter throws IllegalArgumentException for a negative
     * interval.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
