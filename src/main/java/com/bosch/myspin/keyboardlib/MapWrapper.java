/*
 * Drives the web map from Java and turns the page's callbacks into listener calls. Outgoing calls
 * build javascript: commands and send them through WebViewCommands. Incoming calls arrive at the
 * @JavascriptInterface methods, which update state such as the last camera position and pending
 * search results before notifying the listener that was set. The own location comes from
 * LocationManager updates, which are pushed into the page and passed on to the listener.
 */
package com.bosch.myspin.keyboardlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

/**
 * The web map as the map fragment uses it: camera, map type, own location, route and places
 * search are calls into the map page, and the page's events come back through the
 * "MySpinJavaScriptHandler" interface. Locations come from Android's LocationManager.
 */
public class MapWrapper {

    public interface OnMapDragListener {
        void onMapDragStart();

        void onMapDrag();

        void onMapDragEnd();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition2 cameraPosition);
    }

    public interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    public interface SearchCallback {
        void onSearchForPlacesFinished(ArrayList<PoiPlace> searchResults, String status);
    }

    private final Context context;
    private final MapOptions2 uiSettings;
    private OnMapDragListener dragListener;
    private OnCameraChangeListener cameraListener;
    private OnLocationChangedListener locationListener;
    private SearchCallback searchCallback;
    /**
     * Null until the page reports its first camera change.
     */
    private CameraPosition2 cameraPosition;
    /**
     * Collects the results of the current search between searchForLocation and the page's finished
     * callback.
     */
    private ArrayList<PoiPlace> searchResults = new ArrayList<>();
    /**
     * Non-null exactly while updates are requested; setMyLocationEnabled uses it so that a
     * repeated enable or disable does nothing.
     */
    private LocationListener locationUpdates;

    MapWrapper(Context context, boolean zoomControlsEnabled) {
        this.context = context;
        this.uiSettings = new MapOptions2(zoomControlsEnabled);
    }

    public MapOptions2 getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdateFactory.CameraUpdate update) {
        WebViewCommands.webViewExecuteCommand(update.script);
    }

    public CameraPosition2 getCameraPosition() {
        return cameraPosition;
    }

    public void setMapType(int mapType) {
        WebViewCommands.webViewExecuteCommand("javascript:mySpinMapMapType(" + mapType + ")");
    }

    public void setOnMapDragListener(OnMapDragListener listener) {
        dragListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnLocationChangedListener(OnLocationChangedListener listener) {
        locationListener = listener;
    }

    public void setOnSearchForPlacesFinished(SearchCallback callback) {
        searchCallback = callback;
    }

    /**
     * Shows the own location on the map and reports each fix, or stops doing so.
     */
    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (enabled && locationUpdates == null) {
            locationUpdates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Each location goes to the page first, as latitude, longitude, accuracy and
                    // bearing, and then to the Java listener.
                    WebViewCommands.webViewExecuteCommand("javascript:mySpinOnLocationChanged("
                            + location.getLatitude() + ", " + location.getLongitude() + ", "
                            + location.getAccuracy() + ", " + location.getBearing() + ")");
                    if (locationListener != null) {
                        locationListener.onLocationChanged(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // Only providers enabled at this moment are asked, each for updates at most every 1000
            // ms with no minimum distance, delivered on the main looper. If none is enabled no
            // updates arrive, and a repeated enable does nothing until a disable resets
            // locationUpdates.
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 1000, 0, locationUpdates, Looper.getMainLooper());
            }
        } else if (!enabled && locationUpdates != null) {
            manager.removeUpdates(locationUpdates);
            locationUpdates = null;
            // After updates stop, the page is told to remove the shown location; disabling when
            // already off sends nothing.
            WebViewCommands.webViewExecuteCommand("javascript:mySpinRemoveLocation()");
        }
    }

    /**
     * Draws the driving route from origin to destination with a marker at the destination.
     */
    public void addRoute(LatLng2 origin, LatLng2 destination) {
        // The trailing [] and null are always passed as fixed values for the page function's last
        // two parameters.
        WebViewCommands.webViewExecuteCommand("javascript:mySpinAddRoute(" + origin.latitude + ", "
                + origin.longitude + ", " + destination.latitude + ", " + destination.longitude
                + ", [], null)");
    }

    public void removeRoute() {
        WebViewCommands.webViewExecuteCommand("javascript:mySpinRouteRemove()");
    }

    /**
     * Searches places matching the query within radius meters of near; the results arrive at the
     * callback set by {@link #setOnSearchForPlacesFinished(SearchCallback)}.
     */
    public void searchForLocation(String query, LatLng2 near, int radius) {
        // A new list is made rather than the old one cleared, so a list already handed to the
        // search callback is not emptied by the next search.
        searchResults = new ArrayList<>();
        // Quotes the query as a JavaScript string literal. Backslashes are doubled before quotes
        // are escaped, so O'Brien becomes 'O\'Brien' and the added backslash is not doubled again.
        String quoted = "'" + query.replace("\\", "\\\\").replace("'", "\\'") + "'";
        WebViewCommands.webViewExecuteCommand("javascript:mySpinSearchForPlace(" + quoted + ", "
                + near.latitude + ", " + near.longitude + ", " + radius + ")");
    }

    /**
     * Called by the page on a background thread of the web view, not the main thread, so the
     * listeners run on that thread too; the angles arrive as doubles and are narrowed to float.
     */
    @JavascriptInterface
    public void mySpinMapOnCameraChange(double lat, double lng, double bearing, double tilt, double zoom) {
        cameraPosition = new CameraPosition2(new LatLng2(lat, lng), (float) zoom, (float) tilt, (float) bearing);
        if (cameraListener != null) {
            cameraListener.onCameraChange(cameraPosition);
        }
    }

    @JavascriptInterface
    public void mySpinMapOnClick(double lat, double lng) {
    }

    @JavascriptInterface
    public void mySpinMapOnMapDragStart() {
        if (dragListener != null) {
            dragListener.onMapDragStart();
        }
    }

    @JavascriptInterface
    public void mySpinMapOnMapDrag() {
        if (dragListener != null) {
            dragListener.onMapDrag();
        }
    }

    @JavascriptInterface
    public void mySpinMapOnMapDragEnd() {
        if (dragListener != null) {
            dragListener.onMapDragEnd();
        }
    }

    @JavascriptInterface
    public void mySpinAddSearchResult(String address, String name, double lat, double lng) {
        // Results are only gathered here; the callback sees them when
        // mySpinOnSearchForPlacesFinished arrives.
        searchResults.add(new PoiPlace(address, name, lat, lng));
    }

    @JavascriptInterface
    public void mySpinOnSearchForPlacesFinished(String status) {
        if (searchCallback != null) {
            // Hands over the collected list itself with the page's status text; without a callback
            // the results stay until the next search replaces them.
            searchCallback.onSearchForPlacesFinished(searchResults, status);
        }
    }
}
