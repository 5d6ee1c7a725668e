package com.bosch.myspin.myspinui;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.bosch.myspin.htmlcontainer.JavascriptInterfaceCallback;

/**
 * The fallback page's interface "WebAppInterface": its reload button reloads the web app.
 */
class JavascriptBridge {

    private JavascriptInterfaceCallback callback;

    JavascriptBridge(JavascriptInterfaceCallback callback) {
        this.callback = callback;
    }

    /**
     * Called by the page on the WebView's JavaScript thread; the reload runs on the main thread.
     */
    @JavascriptInterface
    public void onReload() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReload();
            }
        });
    }
}
