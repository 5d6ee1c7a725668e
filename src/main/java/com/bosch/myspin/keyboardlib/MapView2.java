/*
 * Hosts the map as a web page. The constructor enables JavaScript, exposes a MapWrapper to the
 * page as MySpinJavaScriptHandler, registers this view with WebViewCommands and loads the index
 * page under BASE_URL. MapClient answers script requests under that base from MapWebResources and
 * hands link navigation to the UrlLoadedListener. On the first finished load it pushes the
 * MapOptions into the page, initialises map and places, then notifies the MapLoadedListener; only
 * from then on does getMap return the wrapper.
 */
package com.bosch.myspin.keyboardlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

/**
 * Web view showing the map page of {@link MapWebResources}: the page loads the map provider's
 * script from its host, its own scripts are served from the resources. Once the page is loaded
 * the map is set up with the given options and {@link #getMap()} can be used.
 */
@SuppressLint("ViewConstructor")
public class MapView2 extends WebView {

    public interface MapLoadedListener {
        void onMapLoadedListener();
    }

    public interface UrlLoadedListener {
        void onUrlLoaded(String url);
    }

    /** Address the map page and its scripts are served under. */
    static final String BASE_URL = "file:///android_asset/myspinmap/";

    private final MapOptions options;
    private final MapWrapper map;
    private MapLoadedListener mapLoadedListener;
    private UrlLoadedListener urlLoadedListener;
    private boolean loaded;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public MapView2(Context context, MapOptions options) {
        super(context);
        this.options = options;
        this.map = new MapWrapper(context, options.isZoomControlsEnabled());
        getSettings().setJavaScriptEnabled(true);
        // The interface is added before the page is loaded, so the page's scripts can reach the
        // handler from their first run.
        addJavascriptInterface(map, "MySpinJavaScriptHandler");
        setWebViewClient(new MapClient());
        // MapWrapper and MapClient send all their scripts through WebViewCommands, so this view is
        // registered there before the page loads.
        WebViewCommands.setWebView(this);
        // The base URL makes the page's relative script addresses resolve under BASE_URL, where
        // scriptFor can match them.
        loadDataWithBaseURL(BASE_URL, MapWebResources.mIndexSource, "text/html", "utf-8", null);
    }

    public MapWrapper getMap() {
        // Returns null until the first onPageFinished, so callers wait for the MapLoadedListener
        // before using the map.
        return loaded ? map : null;
    }

    public void setOnMapLoadedListener(MapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnUrlLoadedListener(UrlLoadedListener listener) {
        urlLoadedListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this view again on resume, so commands reach it even if another view
        // registered itself in the meantime.
        WebViewCommands.setWebView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        // Location updates are stopped first, while this view is still registered, so the page can
        // still be told to remove the location; then the view is unregistered and destroyed.
        map.setMyLocationEnabled(false);
        WebViewCommands.setWebView(null);
        destroy();
    }

    /**
     * @return the script the page asks for by file name, or null for any other address
     */
    static String scriptFor(String url) {
        // Only names directly under BASE_URL match. BASE_URL plus myspinmarker.js gives the marker
        // script, while other hosts, subfolders or unknown names give null and load normally.
        if (!url.startsWith(BASE_URL)) {
            return null;
        }
        switch (url.substring(BASE_URL.length())) {
            case "myspinmap.js":
                return MapWebResources.mMapSource;
            case "myspincircle.js":
                return MapWebResources.mCircleSource;
            case "myspinmarker.js":
                return MapWebResources.mMarkerSource;
            case "myspinpolygon.js":
                return MapWebResources.mPolygonSource;
            case "myspinpolyline.js":
                return MapWebResources.mPolylineSource;
            case "myspinlocation.js":
                return MapWebResources.mLocationSource;
            case "myspinplaces.js":
                return MapWebResources.mPlacesSource;
            case "myspindirections.js":
                return MapWebResources.mDirectionsSource;
            default:
                return null;
        }
    }

    private class MapClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String script = scriptFor(request.getUrl().toString());
            if (script == null) {
                return super.shouldInterceptRequest(view, request);
            }
            return new WebResourceResponse("application/javascript", "utf-8",
                    new ByteArrayInputStream(script.getBytes(Charset.forName("UTF-8"))));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // links on the map (terms, map data) are not followed but shown to the user
            if (urlLoadedListener != null) {
                urlLoadedListener.onUrlLoaded(request.getUrl().toString());
            }
            // Returning true keeps the web view on the map page for every link, whether or not a
            // listener is set.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished can fire more than once; the flag makes the setup run only for the
            // first load.
            if (!loaded) {
                loaded = true;
                WebViewCommands.webViewExecuteCommand("javascript:mySpinMapOptionsInit()");
                // The options go in between mySpinMapOptionsInit and mySpinMapInit; with the
                // defaults the calls are MinZoom(0), MaxZoom(21) and ZoomControl(true).
                WebViewCommands.webViewExecuteCommand("javascript:mySpinMapOptionsMinZoom(" + options.getMinZoom() + ")");
                WebViewCommands.webViewExecuteCommand("javascript:mySpinMapOptionsMaxZoom(" + options.getMaxZoom() + ")");
                WebViewCommands.webViewExecuteCommand("javascript:mySpinMapOptionsZoomControl(" + options.isZoomControlsEnabled() + ")");
                WebViewCommands.webViewExecuteCommand("javascript:mySpinMapInit()");
                WebViewCommands.webViewExecuteCommand("javascript:mySpinPlacesInit()");
                if (mapLoadedListener != null) {
                    mapLoadedListener.onMapLoadedListener();
                }
            }
        }
    }
}
