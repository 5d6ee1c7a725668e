/*
 * Each factory method builds a javascript: URL that calls a map page function, with numbers
 * printed by Java's default conversion.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Builds the camera moves of the web map, each as the map page's function call that performs it.
 */
public class CameraUpdateFactory {

    /**
     * One camera move, applied by {@link MapWrapper#moveCamera(CameraUpdate)}.
     */
    public static class CameraUpdate {
        final String script;

        CameraUpdate(String script) {
            this.script = script;
        }
    }

    public static CameraUpdate zoomTo(float zoom) {
        // For zoomTo(12) the script is javascript:mySpinMapMoveCameraZoomTo(12.0), since a float
        // prints with a decimal point.
        return new CameraUpdate("javascript:mySpinMapMoveCameraZoomTo(" + zoom + ")");
    }

    public static CameraUpdate newLatLng(LatLng2 latLng) {
        // Latitude comes first, then longitude, separated by a comma and a space.
        return new CameraUpdate("javascript:mySpinMapMoveCameraCenter(" + latLng.latitude + ", "
                + latLng.longitude + ")");
    }
}
