/*
 * Checks how PlacesGeocoder.findAddresses turns map search results into Address objects. The
 * anonymous MapActionListener answers searchForPlaces at once: it hands two PoiPlace results to
 * the callback with status "OK" and returns true. Its other two methods do nothing.
 */
package com.bosch.myspin.keyboardlib;

import static org.junit.Assert.assertEquals;

import android.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppsMapsSearchTest {

    @Test
    public void placesFoundOnTheMapBecomeAddressesWithTheirNameAsFirstLine() {
        final MapActionListener mapWithPlaces = new MapActionListener() {
            @Override
            public void showAddress(Address address) {
            }

            @Override
            public boolean searchForPlaces(MapWrapper.SearchCallback callback, String query) {
                ArrayList<PoiPlace> places = new ArrayList<>();
                // As the assertions use them, the arguments are address, name, latitude and
                // longitude. This address does not begin with the place's name.
                places.add(new PoiPlace("Lindenplatz 1, Gerlingen", "Linden Campus", 48.8, 9.06));
                places.add(new PoiPlace("Cafe Nord, Hauptstr. 5", "Cafe Nord", 48.7, 9.1));
                callback.onSearchForPlacesFinished(places, "OK");
                return true;
            }

            @Override
            public void setMapType(int id) {
            }
        };

        ArrayList<Address> results = new PlacesGeocoder().findAddresses(RuntimeEnvironment.getApplication(),
                mapWithPlaces, "Linden");

        assertEquals(2, results.size());
        assertEquals("Linden Campus", results.get(0).getAddressLine(0));
        assertEquals("Lindenplatz 1, Gerlingen", results.get(0).getAddressLine(1));
        assertEquals(48.8, results.get(0).getLatitude(), 0.0);
        // an address starting with the place's name keeps a single line
        assertEquals("Cafe Nord, Hauptstr. 5", results.get(1).getAddressLine(0));
        assertEquals(0, results.get(1).getMaxAddressLineIndex());
    }
}
