/*
 * Handles three WebView callbacks for the web apps. HTTP authentication is answered with the
 * configured user name and password, or cancelled. An SSL error is overridden only when the server
 * certificate is currently valid and signed by the given root key. Load errors of the main frame
 * go to the error listener. All state is fixed at construction, and failures of sub-resources such
 * as images or scripts never reach the listener.
 */
package com.bosch.myspin.htmlcontainer;

import android.net.http.SslError;
import android.util.Log;
import android.util.Pair;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * WebView client of the web apps: answers HTTP authentication with the app's credentials, accepts
 * a server certificate that the system rejects only if it is issued by the pinned root certificate,
 * and reports failed main-page loads to the error listener.
 */
class MySpinWebViewClient extends WebViewClient {

    private static final String TAG = "MS-HTML:WebViewClient";

    /**
     * May be null, in which case every SSL error cancels the load.
     */
    private final Certificate rootCertificate;
    private final MySpinWebViewErrorListener errorListener;
    /**
     * first is the user name and second the password; if either is null, every auth request is
     * cancelled.
     */
    private final Pair<String, String> userNamePassword;

    MySpinWebViewClient(Certificate rootCertificate, MySpinWebViewErrorListener errorListener,
                        Pair<String, String> userNamePassword) {
        this.rootCertificate = rootCertificate;
        this.errorListener = errorListener;
        this.userNamePassword = userNamePassword;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (userNamePassword != null && userNamePassword.first != null && userNamePassword.second != null) {
            handler.proceed(userNamePassword.first, userNamePassword.second);
        } else {
            handler.cancel();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (isIssuedByRoot(error)) {
            handler.proceed();
        } else {
            Log.w(TAG, "onReceivedSslError: certificate not trusted: " + error);
            handler.cancel();
            // A rejected certificate reaches the listener as ERROR_FAILED_SSL_HANDSHAKE, the same
            // path as a failed main-page load.
            errorListener.onWebViewError(view, ERROR_FAILED_SSL_HANDSHAKE);
        }
    }

    private boolean isIssuedByRoot(SslError error) {
        if (rootCertificate == null || error.getCertificate() == null) {
            return false;
        }
        X509Certificate serverCertificate = error.getCertificate().getX509Certificate();
        if (serverCertificate == null) {
            return false;
        }
        try {
            // checkValidity throws if the certificate is expired or not yet valid, and verify
            // throws if its signature wasn't made with the root's key; only the server certificate
            // itself is checked against that key.
            serverCertificate.checkValidity();
            serverCertificate.verify(rootCertificate.getPublicKey());
            return true;
        } catch (Exception e) {
            Log.w(TAG, "isIssuedByRoot: " + e);
            return false;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            errorListener.onWebViewError(view, error.getErrorCode());
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request.isForMainFrame()) {
            errorListener.onHttpError(view, errorResponse.getStatusCode());
        }
    }
}
