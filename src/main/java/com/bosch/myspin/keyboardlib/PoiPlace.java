/*
 * Immutable record of a search result: address text, place name, and a Location built from the
 * given latitude and longitude.
 */
package com.bosch.myspin.keyboardlib;

import android.location.Location;

/**
 * A place found by the map page's places search.
 */
public class PoiPlace {

    private final String address;
    private final String placeName;
    private final Location location;

    public PoiPlace(String address, String placeName, double latitude, double longitude) {
        this.address = address;
        this.placeName = placeName;
        // The provider string only tags the Location; no time, accuracy or altitude is set here.
        this.location = new Location("places");
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);
    }

    public String getAddress() {
        return address;
    }

    public String getPlaceName() {
        return placeName;
    }

    public Location getLocation() {
        return location;
    }
}
