/*
 * Routes links tapped inside a WebView either to an in-app page or to an outside viewer. Both
 * shouldOverrideUrlLoading variants pass the URL to openLink, which returns true, so the WebView
 * never loads a link itself. If the URL's last path segment is one of the six internalLinks tags,
 * ModalHtmlInternalLinkActivity starts with that tag as an extra; otherwise an ACTION_VIEW intent
 * hands the URL to whatever app handles it.
 */
package com.bosch.myspin.disconnected.launcher;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;

/**
 * Intercepts Legal Link Execution
 */
public class LegalLinkClient extends WebViewClient {

    /** Internal Link Tags differentiator */
    private static final String[] internalLinks = {
            "APP_DESCRIPTION",
            "TERMS_OF_USE",
            "FOSS_INFORMATION",
            "THIRD_PARTY_CONTENT",
            "DATA_PROTECTION_NOTICE",
            "LEGAL_NOTICE" };

    /**
     * Older callback taking a plain URL string; kept so both API levels reach the same routing.
     */
    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openLink(view, url);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return openLink(view, request.getUrl().toString());
    }

    private boolean openLink(WebView view, String url) {
        final Context context = view.getContext();
        // For a URL ending in "/LEGAL_NOTICE" this yields "LEGAL_NOTICE"; with no path segment it
        // is null, which matches no tag and opens externally.
        final String tag = Uri.parse(url).getLastPathSegment();
        if (!Arrays.asList(internalLinks).contains(tag)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            Intent intent = new Intent(context, ModalHtmlInternalLinkActivity.class);
            intent.putExtra("INTERNAL_LINK_DIFFERENTIATOR", tag);
            context.startActivity(intent);
        }

        return true;
    }
}
