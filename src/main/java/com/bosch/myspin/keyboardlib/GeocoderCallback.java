package com.bosch.myspin.keyboardlib;

import android.location.Address;

import java.util.List;

/**
 * Interface for the geocoding results
 */
public interface GeocoderCallback {
    /**
     * Fires when the results are published.
     *
     * @param addresses The search results
     * @param status The request status: 0 results found, 1 no results, 2 canceled, 3 no network, 4 timeout
     */
    void onResult(List<Address> addresses, int status);
}
