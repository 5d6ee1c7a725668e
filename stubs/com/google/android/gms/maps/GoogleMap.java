// Stand-in for Google Play Services' com.google.android.gms.maps.GoogleMap: keeps the camera,
// padding and markers that the stand-in MapView draws and projects taps with.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Owner {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    LatLng target = new LatLng(0, 0);
    float zoom = MIN_ZOOM;
    int paddingLeft, paddingTop, paddingRight, paddingBottom;
    OnMapClickListener clickListener;
    boolean myLocationEnabled;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        // No permission check here, while the real map throws SecurityException when location
        // permission has not been granted.
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        view.invalidate();
    }

    /** Moves the camera at once (the stand-in does not animate). */
    public void animateCamera(CameraUpdate update) {
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            zoom = zoomToFit(update.bounds, update.padding);
        } else {
            target = update.target;
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        view.invalidate();
    }

    public Projection getProjection() {
        int w = view.getWidth() - paddingLeft - paddingRight;
        int h = view.getHeight() - paddingTop - paddingBottom;
        return new Projection(target, zoom, paddingLeft + w / 2.0, paddingTop + h / 2.0);
    }

    /** The largest zoom at which the bounds fit the padded view; the current zoom if the view has no size yet. */
    private float zoomToFit(LatLngBounds bounds, int padding) {
        double w = view.getWidth() - paddingLeft - paddingRight - 2.0 * padding;
        double h = view.getHeight() - paddingTop - paddingBottom - 2.0 * padding;
        // Here a bounds update before layout only recentres the camera, while the real map throws
        // IllegalStateException when newLatLngBounds is applied before the map view has a size.
        if (w <= 0 || h <= 0) {
            return zoom;
        }
        double size0 = Projection.worldSize(0);
        double spanX = Projection.worldX(bounds.northeast.longitude, size0) - Projection.worldX(bounds.southwest.longitude, size0);
        double spanY = Projection.worldY(bounds.southwest.latitude, size0) - Projection.worldY(bounds.northeast.latitude, size0);
        double fit = MAX_ZOOM;
        if (spanX > 0) {
            fit = Math.min(fit, Math.log(w / spanX) / Math.log(2));
        }
        if (spanY > 0) {
            fit = Math.min(fit, Math.log(h / spanY) / Math.log(2));
        }
        return (float) Math.max(MIN_ZOOM, fit);
    }

    @Override
    public void onMarkerChanged(Marker marker, boolean removed) {
        if (removed) {
            markers.remove(marker);
        }
        view.invalidate();
    }
}
