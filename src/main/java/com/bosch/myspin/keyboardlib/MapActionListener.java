package com.bosch.myspin.keyboardlib;

import android.location.Address;

/**
 * Interface for communication with the map
 */
public interface MapActionListener {

    /**
     * Shows the route to the selected address
     *
     * @param address the selected address
     */
    void showAddress(Address address);

    /**
     * Searches for places around the current location
     *
     * @return <code>false</code> if no location or map is available
     */
    boolean searchForPlaces(MapWrapper.SearchCallback callback, String string);

    /**
     * Changes the map type
     *
     * @param id the id of the map type
     */
    void setMapType(int id);
}
