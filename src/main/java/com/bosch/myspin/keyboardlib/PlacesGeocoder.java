package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Geocoder and PlacesSearch wrapper class.
 */
public class PlacesGeocoder implements MapWrapper.SearchCallback, GeocoderCallback {
    /**
     * Cleared by a finished places search, by onResult, or by cancel. The wait loop in
     * findAddresses polls it.
     */
    private volatile boolean searching;
    private GeocoderTask geocoderTask;
    /**
     * Filled by whichever search finishes, and the same instance is returned. Results accumulate
     * if findAddresses is called again on this object.
     */
    private ArrayList<Address> results = new ArrayList<Address>();

    /**
     * Searches for the queried places and their addresses.
     *
     * @param context The application context.
     * @param mapActionListener Map action listener.
     * @param searchQuery The query string.
     *
     * @return The found places with their addresses.
     */
    public ArrayList<Address> findAddresses(final Context context, final MapActionListener mapActionListener,
            final CharSequence searchQuery) {
        // Blocks the calling thread with 500 ms polls, so it must not run on the main thread.
        searching = true;
        geocoderTask = new GeocoderTask(context, this, searchQuery.toString());
        // A false return means the places search did not start, so the geocoder task runs at once.
        if (!mapActionListener.searchForPlaces(this, searchQuery.toString())) {
            // use the GeocoderTask async task instead for searching, because the places search wasn't started
            geocoderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        while (searching && !Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // cancel stops the wait, and restoring the interrupt flag makes the loop condition
                // exit as well.
                cancel();
                Thread.currentThread().interrupt();
            }
        }
        return results;
    }

    @Override
    public void onSearchForPlacesFinished(final ArrayList<PoiPlace> searchResults, final String status) {
        // Any status other than "OK" starts the geocoder task, and results then arrive through
        // onResult.
        if (status.equals("OK")) {
            for (PoiPlace poiPlace : searchResults) {
                final Address address = new Address(Locale.getDefault());
                address.setLatitude(poiPlace.getLocation().getLatitude());
                address.setLongitude(poiPlace.getLocation().getLongitude());
                final String poiAddress = poiPlace.getAddress();
                final String poiLocation = poiPlace.getPlaceName();
                int addressLine = 0;
                // The place name becomes line 0 only when the address does not already begin with
                // it. For example, name "Cafe" with address "Main St 1" gives two lines, while
                // "Cafe, Main St 1" gives one.
                if (!poiAddress.startsWith(poiLocation)) {
                    address.setAddressLine(addressLine, poiPlace.getPlaceName());
                    addressLine = 1;
                }
                address.setAddressLine(addressLine, poiPlace.getAddress());
                results.add(address);
            }
            searching = false;
        } else {
            // fall back to the GeocoderTask async task, because the places search failed
            geocoderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Stops waiting for results and cancels the geocoder task.
     */
    public void cancel() {
        searching = false;
        if (geocoderTask != null) {
            geocoderTask.cancel(true);
        }
    }

    @Override
    public void onResult(final List<Address> results, final int status) {
        if (results != null) {
            this.results.addAll(results);
        }
        searching = false;
    }
}
