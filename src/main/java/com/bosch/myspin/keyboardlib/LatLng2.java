/*
 * Immutable latitude/longitude pair; the constructor accepts any double without range checks.
 */
package com.bosch.myspin.keyboardlib;

/**
 * A geographic position on the web map, in degrees.
 */
public class LatLng2 {

    public final double latitude;
    public final double longitude;

    public LatLng2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
