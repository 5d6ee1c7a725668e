package com.bosch.myspin.keyboardlib;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;
import com.bosch.myspin.launcherlib.LauncherRegistry;

public abstract class WebContentFragment extends BasePageFragment {
    protected View contentView; ///< The content view of the layout.
    protected WebPageResolver pageLoader; ///< Helper to load pages
    protected SubPageHeaderView headerView; ///< view for the header
    protected WebView webView; ///< view for rendering web data


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_content, container, false);

        // Set listener
        headerView = view.findViewById(R.id.headerView);
        // The header and the WebView must be looked up before setHeaderTitle and
        // loadFallbackContent, because subclasses use both.
        headerView.setListener(listener);

        // Configure WebView
        webView = view.findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Pages are always reloaded rather than served from the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Populate view
        contentView = view.findViewById(R.id.contentView);

        setHeaderTitle();

        // Every subclass loads its page here, once per view creation.
        loadFallbackContent();

        return view;
    }

    /**
     * Loads a page via the page loader
     *
     * @param pageName       Page which should be loaded
     * @param fallbackString Message to display if page can't be loaded
     */
    protected void loadLocalizedPage(String pageName, String fallbackString) {
        String content = ContentGenUtil.loadHtmlContent(pageLoader, pageName, fallbackString,
                LauncherRegistry.getInstance().getLauncher().getRegion(), getContext());
        // Relative references in the generated HTML resolve against the css folder of the app
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/css/", content, "text/html", "UTF-8", null);
    }

    protected void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Loads the page content
     */
    protected abstract void loadFallbackContent();

    protected abstract void setHeaderTitle();
}
