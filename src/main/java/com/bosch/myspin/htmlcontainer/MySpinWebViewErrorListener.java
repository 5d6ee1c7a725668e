package com.bosch.myspin.htmlcontainer;

import android.webkit.WebView;

/**
 * Told when a web app's page fails to load, so the container can show its fallback page.
 */
public interface MySpinWebViewErrorListener {

    /**
     * @param errorCode the HTTP status code of the failed main page
     */
    void onHttpError(WebView webView, int errorCode);

    /**
     * @param errorCode one of the WebViewClient ERROR_* codes
     */
    void onWebViewError(WebView webView, int errorCode);
}
