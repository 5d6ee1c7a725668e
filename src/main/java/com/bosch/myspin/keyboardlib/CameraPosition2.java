/*
 * Immutable value: the constructor stores target, zoom, tilt and bearing as given, without checks,
 * and only getters follow, so a null target stays null.
 */
package com.bosch.myspin.keyboardlib;

/**
 * The camera of the web map as last reported by the map page.
 */
public class CameraPosition2 {

    private final LatLng2 target;
    private final float zoom;
    private final float tilt;
    private final float bearing;

    public CameraPosition2(LatLng2 target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public LatLng2 getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    public float getTilt() {
        return tilt;
    }

    public float getBearing() {
        return bearing;
    }
}
