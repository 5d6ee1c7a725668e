/*
 * Posts script URLs to one process-wide WebView that setWebView sets.
 */
package com.bosch.myspin.keyboardlib;

import android.webkit.WebView;

/**
 * Runs the map page's functions in the web view that shows the map.
 */
public class WebViewCommands {

    private static WebView webView;

    static void setWebView(WebView view) {
        webView = view;
    }

    /**
     * Runs a "javascript:" command on the map page, on the web view's thread. Without a map page
     * the command is dropped.
     */
    public static void webViewExecuteCommand(final String command) {
        // Reading the static field once means the check and the post use the same view, even if
        // setWebView runs in between.
        final WebView view = webView;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.loadUrl(command);
                }
            });
        }
    }
}
