// Stand-in for Google Play Services' com.google.android.gms.maps.model.Marker. The stand-in map
// (com.google.android.gms.maps.GoogleMap) draws it; changes redraw the map.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {

    /** The map a marker belongs to: redrawn on a move, drops the marker on remove. */
    public interface Owner {
        void onMarkerChanged(Marker marker, boolean removed);
    }

    private final Owner owner;
    private final Bitmap icon;
    private LatLng position;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.icon = options.icon == null ? null : options.icon.bitmap;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latlng) {
        position = latlng;
        owner.onMarkerChanged(this, false);
    }

    public void remove() {
        owner.onMarkerChanged(this, true);
    }

    /** For the stand-in map: the image to draw, null for the default pin. */
    public Bitmap getIconBitmap() {
        return icon;
    }
}
