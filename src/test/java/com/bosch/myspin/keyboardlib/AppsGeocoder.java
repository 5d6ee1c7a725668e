/*
 * A Robolectric shadow for Geocoder whose static lists are shared by all instances. Tests fill
 * ADDRESSES and read QUERIED, and reset clears both between tests. isPresent always reports a
 * geocoder. The bounded name lookup records the query and returns a copy of the first addresses.
 */
package com.bosch.myspin.keyboardlib;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow standing in for the phone's geocoding service: a name lookup answers with the
 * addresses a test sets and records the name asked for.
 */
@Implements(Geocoder.class)
public class AppsGeocoder {

    public static final List<Address> ADDRESSES = new ArrayList<>();
    public static final List<String> QUERIED = new ArrayList<>();

    public static void reset() {
        ADDRESSES.clear();
        QUERIED.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude,
                                                double lowerLeftLongitude, double upperRightLatitude,
                                                double upperRightLongitude) {
        QUERIED.add(locationName);
        // Returns at most maxResults addresses from the front, e.g. 3 stored and maxResults 5 give
        // all 3. The new list keeps later changes to ADDRESSES out of a returned result.
        return new ArrayList<>(ADDRESSES.subList(0, Math.min(maxResults, ADDRESSES.size())));
    }
}
