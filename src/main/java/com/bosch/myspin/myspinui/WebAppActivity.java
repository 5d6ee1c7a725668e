/*
 * Shows one web app from the launcher's app list inside the HTML container. loadApp runs from
 * onCreate and onNewIntent and looks up the WEB app whose title equals the intent's app id. It
 * prepares colours and an icon for the fallback page, then loads either the configured URL or a
 * local fallback page carrying an error message. Load failures reported through onHttpError and
 * onWebViewError also switch to that page and register a JavascriptBridge, whose reload button
 * ends in onReload. A connection listener added in onCreate and removed in onDestroy finishes the
 * activity once the launcher disconnects.
 */
package com.bosch.myspin.myspinui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.webkit.WebView;

import com.bosch.myspin.htmlcontainer.BaseContainerAppActivity;
import com.bosch.myspin.htmlcontainer.MySpinWebViewErrorListener;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.launcherlib.AppType;
import com.bosch.myspin.launcherlib.ConnectionState;
import com.bosch.myspin.launcherlib.ConnectionStateListener;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherEntry;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.serversdk.MySpinLauncherSDK;
import com.bosch.myspin.serversdk.MySpinServerSdk;

import java.io.ByteArrayOutputStream;

@Keep
public class WebAppActivity extends BaseContainerAppActivity implements MySpinWebViewErrorListener, MySpinLauncherSDK.HtmlContainerActivity {

    /**
     * Set by loadApp; null until a matching app is found, and it keeps an earlier app when a later
     * id matches nothing.
     */
    private LauncherApp app;

    /**
     * Six-digit hex colours and a PNG data URI built by resetScale for the fallback page URL;
     * iconDataUri is only ever assigned, so an app without a bitmap icon keeps the previous one.
     */
    private String primaryColor;
    private String secondaryColor;
    private String iconDataUri;

    private ConnectionStateListener appStateListener = new ConnectionStateListener() {
        @Override
        public void onConnectionStateChanged(ConnectionState connectionState) {

            // Other states are ignored; on disconnect the web views are cleared before the
            // activity closes.
            if (connectionState == ConnectionState.DISCONNECTED) {
                clearWebViews();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadApp(getIntent().getStringExtra("com.bosch.myspin.EXTRA_HTML_CONTAINER_APP_ID"));
        MySpinLauncherSDK.getInstance().registerHtmlContainerActivity(WebAppActivity.class);
        // Paired with removeConnectionListener in onDestroy so the listener does not outlive the
        // activity.
        LauncherRegistry.getInstance().getLauncher().addConnectionListener(appStateListener);
        setRemoteDebuggingAllowed(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MySpinLauncherSDK.getInstance().enableCapturing();
        MySpinServerSdk.getInstance().setActive(true);
        // The connection may have dropped while the activity was paused, so the state is checked
        // again on resume.
        if (LauncherRegistry.getInstance().getLauncher().getConnectionState() == ConnectionState.DISCONNECTED) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // On leaving, the server SDK stays active only while the launcher is still connected.
        MySpinServerSdk.getInstance().setActive(LauncherRegistry.getInstance().getLauncher().isConnected());
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // back presses are ignored
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadApp(intent.getStringExtra("com.bosch.myspin.EXTRA_HTML_CONTAINER_APP_ID"));
    }

    private void loadApp(String appId) {
        try {
            // The first WEB app whose title equals appId is taken; matching is by title, not by
            // package.
            for (LauncherApp launcherApp : LauncherRegistry.getInstance().getLauncher().getAppManager().getApps()) {
                if (launcherApp.getType() == AppType.WEB && launcherApp.getTitle().equals(appId)) {
                    app = launcherApp;
                    break;
                }
            }
        } catch (WrappedKeyboardException ex) {
            Log.e("MS-HTML:WebAppActivity", "WebApps could not be get: " + ex.getMessage());
        }
        resetScale();
        if (configureWebView()) {
            // Trimmed so surrounding spaces in the configured URL do not reach loadNewApp.
            String url = app.getConfiguration().getUrl().trim();
            loadNewApp(app.getTitle(), url);
        } else {
            final String fallbackUrl = buildFallbackUrl("The Web App (or one of its required parameters) was not set correctly",
                    getString(R.string.unknownError));
            resetAndLoad(fallbackUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LauncherRegistry.getInstance().getLauncher().removeConnectionListener(appStateListener);
    }

    private void resetScale() {
        int primaryFadedColor = ContextCompat.getColor(getApplicationContext(), R.color.primaryFadedColor);
        int primaryColor = ContextCompat.getColor(getApplicationContext(), R.color.primaryColor);

        // Masking drops the alpha byte, so 0x80FF5500 formats as "FF5500".
        this.primaryColor = String.format("%06X", 0xFFFFFF & primaryFadedColor);
        this.secondaryColor = String.format("%06X", 0xFFFFFF & primaryColor);

        if (app != null) {
            Drawable drawable = app.getIcon().getDrawable();
            Bitmap bitmap = null;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }

            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The icon is scaled to 70x70 and PNG-encoded; NO_WRAP keeps the Base64 text free
                // of line breaks so it stays a single URL parameter.
                bitmap = Bitmap.createScaledBitmap(bitmap, 70, 70, false);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                iconDataUri = "data:image/png;base64," + Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
            }
        }
    }

    @Override
    protected MySpinWebViewErrorListener getErrorListener() {
        return this;
    }

    @Override
    protected Pair<String, String> getUserNamePassword() {
        // Without a loaded app or configuration (the fallback page) there are no credentials.
        if (app == null || app.getConfiguration() == null) {
            return null;
        }
        return new Pair<>(app.getConfiguration().getUserName(), app.getConfiguration().getPassword());
    }

    @Override
    public String getHtmlContainerName() {
        if (app != null) {
            return app.getTitle();
        } else {
            // Callers must not ask for the name before loadApp has found an app.
            throw (new RuntimeException("WebApp was not initialized!"));
        }
    }

    @Override
    public void onHttpError(WebView webView, int errorCode) {
        final String description = getString(R.string.httpError);
        Log.i("MS-HTML:WebAppActivity", String.format("onHttpError: %s (%s)", description, errorCode));
        // The interface is added before the fallback page loads so that its reload button can
        // reach onReload through the bridge.
        webView.addJavascriptInterface(new JavascriptBridge(WebAppActivity.this), "WebAppInterface");
        final String urlFallback = buildFallbackUrl(String.format("%s (%s)", description, errorCode), description);
        webView.loadUrl(urlFallback);
    }

    @Override
    public void onWebViewError(WebView webView, int errorCode) {
        String errorname;
        String description = this.getString(R.string.connectionError);


        // Codes -1 to -15 get a readable name with the connection-error text; any other code, such
        // as -16 or 0, falls to the default with the unknown-error text.
        switch (errorCode) {
            case -15:
                errorname = "ERROR TOO MANY REQUESTS";
                break;
            case -14:
                errorname = "ERROR FILE NOT FOUND";
                break;
            case -13:
                errorname = "ERROR FILE";
                break;
            case -12:
                errorname = "ERROR BAD URL";
                break;
            case -11:
                errorname = "ERROR FAILED SSL HANDSHAKE";
                break;
            case -10:
                errorname = "ERROR UNSUPPORTED SCHEME";
                break;
            case -9:
                errorname = "ERROR REDIRECT LOOP";
                break;
            case -8:
                errorname = "ERROR TIMEOUT";
                break;
            case -7:
                errorname = "ERROR IO";
                break;
            case -6:
                errorname = "ERROR CONNECT";
                break;
            case -5:
                errorname = "ERROR PROXY AUTHENTICATION";
                break;
            case -4:
                errorname = "ERROR AUTHENTICATION";
                break;
            case -3:
                errorname = "ERROR UNSUPPORTED AUTH SCHEME";
                break;
            case -2:
                errorname = "ERROR HOST LOOKUP";
                break;
            case -1:
                errorname = "ERROR MISSING CACHE";
                break;
            default:
                //unknown errors
                errorname = "ERROR UNKNOWN";
                description = getString(R.string.unknownError);
                break;
        }

        Log.i("MS-HTML:WebAppActivity", String.format("onHttpError: %s (%s)", description, errorCode));
        webView.addJavascriptInterface(new JavascriptBridge(WebAppActivity.this), "WebAppInterface");
        final String urlFallback = buildFallbackUrl(String.format("%s (%s)", errorname, errorCode), description);
        webView.loadUrl(urlFallback);
    }

    /**
     * Returns true only when an app is set, it has a configuration, and that configuration's URL
     * is not empty; each failing case is logged.
     */
    private boolean configureWebView() {
        boolean isConfigured = true;
        if (app == null) {
            Log.d("MS-HTML:WebAppActivity", "WebApp was not set correctly.");
            isConfigured = false;
        } else {
            LauncherEntry properties = app.getConfiguration();
            if (properties == null) {
                Log.d("MS-HTML:WebAppActivity", "WebApp does not have WebAppProperties.");
                isConfigured = false;
            } else if (properties.getUrl().isEmpty()) {
                Log.d("MS-HTML:WebAppActivity", "WebApp does not have an URL.");
                isConfigured = false;
            }
        }
        return isConfigured;
    }

    /**
     * Returns the app's label, or its package name when the label is null or empty, or "Unknown"
     * when no app is loaded; the result becomes the fallback page's name parameter.
     */
    private String loadRootCertificate() {
        String appname = "Unknown";
        if (app != null) {
            appname = app.getLabel(null);
            if (appname == null || appname.isEmpty()) {
                appname = app.getPackageName();
            }
        }
        return appname;
    }

    private String buildFallbackUrl(String errorCode, String errorDescription) {
        StringBuilder sb = new StringBuilder();
        sb.append("file:///android_asset/fallbackpage.html");
        sb.append("?name=").append(Uri.encode(loadRootCertificate()));
        sb.append("&message=").append(Uri.encode(errorDescription));
        sb.append("&pcolor=").append(primaryColor);
        sb.append("&scolor=").append(secondaryColor);
        if (iconDataUri != null) {
            sb.append("&icon=").append(iconDataUri);
        }
        return sb.toString();
    }

    @Override
    public void onReload() {
        super.onReload();
        // When the app is still not configured, nothing is reloaded and the fallback page stays
        // shown.
        if (configureWebView()) {
            String url = app.getConfiguration().getUrl().trim();
            loadNewApp(app.getTitle(), url);
        }
    }
}
