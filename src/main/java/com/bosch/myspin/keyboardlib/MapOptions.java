/*
 * Fluent holder for the map's start settings, read by MapView2 once the page loads; the defaults
 * are zoom 0 to 21 with zoom controls shown.
 */
package com.bosch.myspin.keyboardlib;

/**
 * Options the web map starts with: zoom bounds and the zoom controls.
 */
public class MapOptions {

    private int minZoom = 0;
    private int maxZoom = 21;
    private boolean zoomControlsEnabled = true;

    /**
     * Each setter returns this so calls chain, as in new MapOptions().minZoom(3).maxZoom(18).
     */
    public MapOptions minZoom(int minZoom) {
        this.minZoom = minZoom;
        return this;
    }

    public MapOptions maxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
        return this;
    }

    public MapOptions zoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
        return this;
    }

    int getMinZoom() {
        return minZoom;
    }

    int getMaxZoom() {
        return maxZoom;
    }

    boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
