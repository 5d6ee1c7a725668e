/*
 * Hosts web apps in WebViews inside one activity and keeps one WebView per app key in a map, so
 * switching back to an app can reuse its live page. onCreate builds a root FrameLayout holding a
 * KeyboardEditText, and loadNewApp either restores a cached WebView or has resetAndLoad create
 * one. onResume then configures that WebView and creates a fresh MySpinBridge, so a WebView must
 * already be set before the activity resumes. SDK listeners registered in onResume pass focus and
 * keyboard events to the bridge and connection changes to the scaling code. onPause decides
 * whether the current WebView stays cached, and subclasses supply the error listener and
 * credentials for each new web view client.
 */
package com.bosch.myspin.htmlcontainer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bosch.myspin.serversdk.KeyboardVisibilityListener;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.bosch.myspin.serversdk.SdkException;
import com.bosch.myspin.serversdk.focuscontrol.FocusControlListener;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for HtmlContainer apps.
 */
public abstract class BaseContainerAppActivity extends Activity implements JavascriptInterfaceCallback {
    public static final String BYTE_ARRAY_KEY_TYPE = "x509-certificate";
    /**
     * Certificate type used by loadRootCertificate to parse the bundled root_ca.cer asset.
     */
    public static final String CERT_FACTORY_TYPE = "X.509";
    // forwards JavaScript console output to the log with the matching level
    private static final WebChromeClient consoleLoggingClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            // ERROR, WARNING and DEBUG map to the matching log level, and every other level falls
            // to info; each entry carries the message, its line number and its source.
            switch (message.messageLevel()) {
                case ERROR:
                    {
                        Log.e("MS:WebApp:JS",
                                message.message() + "\nLine: " + message.lineNumber() + " -- Source: "
                                + message.sourceId());
                        break;
                    }
                case WARNING:
                    {
                        Log.w("MS:WebApp:JS",
                                message.message() + "\nLine: " + message.lineNumber() + " -- Source: "
                                + message.sourceId());
                        break;
                    }
                case DEBUG:
                    {
                        Log.d("MS:WebApp:JS",
                                message.message() + "\nLine: " + message.lineNumber() + " -- Source: "
                                + message.sourceId());
                        break;
                    }
                default:
                    {
                        Log.i("MS:WebApp:JS",
                                message.message() + "\nLine: " + message.lineNumber() + " -- Source: "
                                + message.sourceId());
                        break;
                    }
            }
            // Returning true tells the WebView the message was handled.
            return true;
        }
    };
    /**
     * Read once in onCreate; it picks the corner used as the scaling pivot.
     */
    boolean isRightToLeft;
    /**
     * Added to the root layout before any WebView and handed to each MySpinBridge.
     */
    private KeyboardEditText spinContainer;
    private WebView webView;
    private String currentAppKey;
    /**
     * Because this is false, onCreate switches web content debugging off until
     * setRemoteDebuggingAllowed turns it on.
     */
    protected static final boolean LOCAL_LOG = false;
    private FrameLayout rootLayout;
    /**
     * At most one listener is registered at a time; it is removed before a new one is added and
     * again in onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The URL that clearCacheAndReload loads again after wiping data.
     */
    private String currentUrl;
    /**
     * Multiplies the SDK screen size to get the WebView's layout size in pixels.
     */
    private float density;
    private MySpinBridge bridge;
    /**
     * Holds the live WebView of each app key; the active view is taken out on a cache hit and put
     * back by onPause.
     */
    private Map<String, WebView> webViewCache = new HashMap<String, WebView>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRightToLeft = (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        WebView.setWebContentsDebuggingEnabled(LOCAL_LOG);
        // Stays blank until the first load sets a real URL.
        currentUrl = "about:blank";
        rootLayout = new FrameLayout(this);
        rootLayout.setId(View.generateViewId());
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Added first, so WebViews added later are drawn on top of it, since a FrameLayout draws
        // later children over earlier ones.
        spinContainer = new KeyboardEditText(this);
        spinContainer.setId(View.generateViewId());
        spinContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        rootLayout.addView(spinContainer);
        setContentView(rootLayout);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates a new bridge every time, so the bridge must exist before setAppVisibility below.
        configureWebView();
        bridge.setAppVisibility(true);
        MySpinServerSdk.getInstance().registerFocusControlListener(focusControlListener);
        MySpinServerSdk.getInstance().registerConnectionStateListener(connectionListener);
        MySpinServerSdk.getInstance().registerKeyboardVisibilityListener(keyboardListener);
        // Without an active network the page is served only from cache, so it can still load
        // offline.
        if (!isNetworkConnected()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bridge.setAppVisibility(false);
        MySpinServerSdk.getInstance().unregisterFocusControlListener();
        MySpinServerSdk.getInstance().unregisterConnectionStateListener(connectionListener);
        MySpinServerSdk.getInstance().unregisterKeyboardVisibilityListener(keyboardListener);
        // The view stays cached only if it shows something other than the fallback page and the
        // SDK is connected; otherwise the entry is dropped only when it maps to this same view, so
        // a different cached view under the key is kept.
        if (webView.getUrl() != null && !webView.getUrl().startsWith("file:///android_asset/fallbackpage.html")
                && MySpinServerSdk.getInstance().isConnected()) {
            webViewCache.put(currentAppKey, webView);
        } else if (webViewCache.get(currentAppKey) == webView) {
            webViewCache.remove(currentAppKey);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the scaling callback so it cannot fire on a destroyed activity.
        if (layoutListener != null) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        if (bridge != null) {
            bridge.clearListeners();
        }
        super.onDestroy();
    }

    /**
     * Loads a new MySPIN app with the given app key and url
     * @param appKey the key of the app to be launched
     * @param url the url to be loaded
     */
    public void loadNewApp(final String appKey, final String url) {
        currentAppKey = appKey;
        if (webView != null) {
            // The old view is only hidden, not removed, so its page keeps running inside
            // rootLayout and can be restored from the cache.
            webView.setVisibility(View.GONE);
        }
        // On a cache hit currentUrl is taken from the restored view, and the view leaves the map
        // while active; onPause decides whether it goes back.
        if (webViewCache.containsKey(currentAppKey)) {
            webView = webViewCache.get(currentAppKey);
            currentUrl = webView.getUrl();
            webViewCache.remove(currentAppKey);
            webView.setVisibility(View.VISIBLE);
            webView.requestFocus();
        } else {
            resetAndLoad(url);
        }
    }

    /**
     * Clears the old bridge's listeners before building a new WebView; the new view gets its
     * settings and bridge only when configureWebView runs in onResume.
     */
    protected void resetAndLoad(final String url) {
        if (bridge != null) {
            bridge.clearListeners();
        }
        currentUrl = url;
        webView = new WebView(BaseContainerAppActivity.this);
        webView.setId(View.generateViewId());
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Every focus direction points back to the WebView itself, so focus navigation never
        // leaves it.
        webView.setNextFocusForwardId(webView.getId());
        webView.setNextFocusRightId(webView.getId());
        webView.setNextFocusUpId(webView.getId());
        webView.setNextFocusLeftId(webView.getId());
        webView.setNextFocusDownId(webView.getId());
        rootLayout.addView(webView);
        // The root certificate is null if loading the asset failed; the error listener and
        // credentials come from the subclass.
        webView.setWebViewClient(new MySpinWebViewClient(loadRootCertificate(),getErrorListener(), getUserNamePassword()));
        webView.requestFocus();
        webView.loadUrl(url);
        // Cached at once, so a later loadNewApp with the same key reuses this view.
        webViewCache.put(currentAppKey, webView);
    }

    /**
     * The current WebView which is used for HTML content
     * @return current WebView
     */
    public WebView getWebView() {
        return webView;
    }

    /**
     * Empties only the map; the views stay children of rootLayout.
     */
    protected void clearWebViews() {
        webViewCache.clear();
    }

    /**
     * Sets the status of the remote debugging for the integrated Chromium stack. Once this is activated, you can
     * inspect the HTML content of this App from a Chromium instance on a desktop or notebook.
     * @param allowed allow/disallow debugging for the integrated Chromium stack
     */
    public void setRemoteDebuggingAllowed(final boolean allowed) {
        WebView.setWebContentsDebuggingEnabled(allowed);
    }

    /**
     * Clear the cache and reload the current url.
     */
    public void clearCacheAndReload() {
        // Loads a blank page first so the current page stops before its data is wiped; currentUrl
        // is loaded again at the end.
        webView.loadUrl("about:blank");
        bridge.clearListeners();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        // API 22 and above removes cookies through CookieManager and flushes; older versions go
        // through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr =
                    CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
        // Removes web storage held by WebStorage for all origins.
        WebStorage.getInstance().deleteAllData();
        // Deletes only entries directly inside the htmlcontainer directory; a subdirectory that
        // still has content survives, because File.delete fails on non-empty directories.
        File cacheDir = new File(getCacheDir(), "htmlcontainer");
        if (cacheDir.isDirectory()) {
            File[] fileList = cacheDir.listFiles();
            if (null != fileList && fileList.length > 0) {
                for (File file : fileList) {
                    file.delete();
                }
            }
        }
        webView.loadUrl(currentUrl);
    }

    /**
     * Lays the WebView out at the SDK screen size times density, then scales it on every global
     * layout so it fills rootLayout. For example, a screen of 800x480 at density 2 gives a
     * 1600x960 layout, and a 1200x720 root yields scale 0.75 on both axes. In RTL layouts the
     * pivot sits at the right edge so the view shrinks toward the right.
     */
    private void getHtmlContainerName() {
        try {
            Point screenSize = MySpinServerSdk.getInstance().getScreenSize();
            final float scaleX = screenSize.x * density;
            final float scaleY = screenSize.y * density;
            // A zero or negative size leaves the current layout and scale unchanged.
            if (scaleX > 0 && scaleY > 0) {
                ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    webView.setLayoutParams(new FrameLayout.LayoutParams((int) scaleX, (int) scaleY));
                    // Removes the previous listener so only one scales the view.
                    if (layoutListener != null) {
                        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
                    }

                    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            float scrWidth = rootLayout.getWidth();
                            float scrHeight = rootLayout.getHeight();
                            if (isRightToLeft) {
                                webView.setPivotX(scaleX);
                                webView.setPivotY(0);
                            } else {
                                webView.setPivotX(0);
                                webView.setPivotY(0);
                            }
                            webView.setScaleX(scrWidth / scaleX);
                            webView.setScaleY(scrHeight / scaleY);

                        }
                    };
                    viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
                }
            }
        } catch (SdkException e) {
            // On an SDK error the view falls back to full size with no scaling.
            Log.w("MS-HTML:BaseContainer", "Problem during retrieving screen size: " + e.toString());
            resetScale();
        }
    }

    /**
     * Restores a full-size, unscaled WebView; used on disconnect and when the screen size cannot
     * be read.
     */
    private void resetScale() {
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setScaleX(1);
        webView.setScaleY(1);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.BLACK);
        File cacheDir = new File(getCacheDir(), "htmlcontainer");
        // If the directory is missing and cannot be created, the app cache is left off; otherwise
        // it is enabled and pointed at that directory.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            Log.w("MS-HTML:BaseContainer", "configureForHtmlContainer: failed to create app cache!");
        } else {
            webView.getSettings().setAppCacheEnabled(cacheDir.exists());
            webView.getSettings().setAppCachePath(cacheDir.getAbsolutePath());
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setSaveFormData(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // A new bridge replaces the old one each time and is exposed to page scripts as myspin;
        // version data is exposed as _tempVersion.
        bridge = new MySpinBridge(webView, spinContainer, this, this);
        webView.addJavascriptInterface(bridge, "myspin");
        webView.addJavascriptInterface(new VersionJsInterface(), "_tempVersion");
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Returns null if the asset cannot be opened or parsed, logging the error.
     */
    private Certificate loadRootCertificate() {
        Certificate root = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance(CERT_FACTORY_TYPE);
            InputStream caInput;
            caInput = getApplicationContext().getAssets().open("root_ca.cer");
            root = cf.generateCertificate(caInput);
            caInput.close();
        } catch (CertificateException | IOException e) {
            Log.e("MS-HTML:BaseContainer", e.getMessage());
        }
        return root;
    }

    /**
     * A null active network counts as not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private FocusControlListener focusControlListener = new FocusControlListener() {
        @Override
        public void onFocusControlEvent(final MySpinFocusControlEvent event) {
            bridge.notifyFocusControlEvent(event);
        }
    };

    /**
     * Disconnect resets the scale; connect sizes and scales the WebView to the SDK screen.
     */
    private MySpinServerSdk.ConnectionStateListener connectionListener = new MySpinServerSdk.ConnectionStateListener() {

        @Override
        public void onConnectionStateChanged(final boolean isConnected) {
            if (!isConnected) {
                resetScale();
            } else {
                getHtmlContainerName();
            }
        }
    };

    private KeyboardVisibilityListener keyboardListener = new KeyboardVisibilityListener() {
        @Override
        public void onKeyboardVisibilityChanged(final boolean visible) {
            bridge.onKeyboardStateChanged(visible);
        }
    };

    /**
     * Reload request from the web page, handled by wiping all web data and loading the current URL
     * again.
     */
    @Override
    public void onReload() {
        clearCacheAndReload();
    }

    /**
     * Returns null without fine location permission. It first asks the best enabled provider for
     * fine accuracy, then scans the other enabled providers and keeps the fix with the smallest
     * accuracy radius; for example, fixes of 20 m and 5 m give the 5 m one.
     */
    @Override
    public Location getLastKnownLocation() {
        Location bestLocation = null;
        LocationManager locMngr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean hasFineLocationPermissionGranted = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (hasFineLocationPermissionGranted) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            if (locMngr != null) {
                String bestProvider = locMngr.getBestProvider(criteria,true);
                bestLocation = bestProvider != null ? locMngr.getLastKnownLocation(bestProvider) : null;
                // fallback when the location is null
                if (bestLocation == null) {
                    List<String> availableProviders = locMngr.getProviders(true);
                    // The best provider was already tried and gave null, so it is skipped.
                    availableProviders.remove(bestProvider);
                    for (String provider : availableProviders) {
                        // find the best location available
                        Location currentLocation = locMngr.getLastKnownLocation(provider);
                        if (currentLocation != null &&
                                (bestLocation == null || currentLocation.getAccuracy() < bestLocation.getAccuracy())) {
                            bestLocation = currentLocation;
                        }
                    }
                }
            }
        }
        return bestLocation;
    }

    /**
     * Needs to be overridden in a subclasss providing a custom error listener.
     * @return a valid {@link MySpinWebViewErrorListener}
     */
    protected abstract MySpinWebViewErrorListener getErrorListener();

    /**
     * Return a pair user name / password or <code>null</code>.
     * @return pair user name / password or <code>null</code>
     */
    protected abstract Pair<String, String> getUserNamePassword();

    /**
     * Builds JSON with a fixed launcherInterface version and a launcher version from the package,
     * and returns an empty string if the package or JSON step fails. For example, versionName
     * 2.5.1 with versionCode 123456 gives major 2, minor 5, micro 1 and build 3456.
     */
    class VersionJsInterface {
        @JavascriptInterface
        public String getVersionJsonAsString() {
            String jsonString = "";
            try {
                // this is the interface version represented in a JSONObject
                JSONObject launcherInterfaceVersion = new JSONObject();
                launcherInterfaceVersion.put("major", 1);
                launcherInterfaceVersion.put("minor", 2);
                launcherInterfaceVersion.put("micro", 0);

                // this is the actual launcher version represented in a JSONObject
                JSONObject launcherVersion = new JSONObject();

                // parse the launcher version
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // Parts that are missing or not numeric stay 0; a non-numeric part is logged and
                // the loop goes on.
                String[] split = packageInfo.versionName.split("\\.");
                int[] versionNumbers = {0, 0, 0, 0};
                String[] versionNumberLabels = {"major", "minor", "micro", "build"};
                for (int i = 0; i < versionNumbers.length; i++) {
                    try {
                        if (i < split.length) {
                            versionNumbers[i] = Integer.parseInt(split[i]);
                        }
                    } catch (NumberFormatException nbex) {
                        Log.e("MS-HTML:BaseContainer",
                                "MySPINVersions.getVersionJsonAsString() missing version number at position " + i,
                                nbex);
                    }
                    // Writes each label as it goes, so build is first written from the fourth part
                    // of versionName.
                    launcherVersion.put(versionNumberLabels[i], versionNumbers[i]);
                }
                // rewrite the build number
                launcherVersion.put("build", packageInfo.versionCode % 10000);
                // finally write the complete version of interface and launcher into a single JSONObject
                JSONObject versionJson = new JSONObject();
                versionJson.put("launcherInterface", launcherInterfaceVersion);
                versionJson.put("launcher", launcherVersion);
                jsonString = versionJson.toString();
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                Log.w("MS:BaseContainerA.Act", "could not convert the version number.");
            }
            return jsonString;
        }
    }
}
