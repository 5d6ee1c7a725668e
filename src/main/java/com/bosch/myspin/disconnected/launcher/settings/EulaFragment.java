/*
 * Displays the EULA of one region as HTML inside the web view that WebContentFragment provides.
 * onAttach binds a WebPageResolver to the legal pages raw resource. onCreateView reads the region
 * from the fragment arguments before the base view is built. loadFallbackContent then fetches the
 * "eula" page for that region through ContentGenUtil and loads it. The page header is hidden,
 * since the hosting screen shows its own title.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.LegalLinkClient;
import com.bosch.myspin.keyboardlib.ContentGenUtil;
import com.bosch.myspin.keyboardlib.WebContentFragment;
import com.bosch.myspin.keyboardlib.WebPageResolver;
import com.bosch.myspin.launcherlib.Region;

/**
 * Shows the EULA document of the region passed in the arguments.
 */
public class EulaFragment extends WebContentFragment {
    /**
     * Stays null when the fragment has no arguments, and is then handed to the content lookup as
     * null.
     */
    private Region region;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Rebuilt on every attach, so the loader always uses the activity the fragment is
        // currently attached to.
        pageLoader = new WebPageResolver(activity, R.raw.legal_pages);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The key must match the one ModalRegionChangeActivity.showEula stores.
            region = getArguments().getParcelable("MODAL_EULA_BUNDLE_KEY_REGION");
        }
        // The region is read before super builds the view, so it is already set when the base
        // class asks for content.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Loads the EULA page of the region into the web view.
     */
    @Override
    protected void loadFallbackContent() {
        contentView.setBackground(null);
        // These settings lay the page out as a single column that fits the view width instead of a
        // wide desktop viewport.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // LegalLinkClient decides how links clicked inside the EULA are handled.
        webView.setWebViewClient(new LegalLinkClient());

        final String pageContent = ContentGenUtil.loadHtmlContent(pageLoader, "eula", "EULA not found",
                region, getActivity());

        // The css asset folder is the base URL, so relative stylesheet references in the generated
        // HTML resolve to bundled assets.
        webView.loadDataWithBaseURL("file:///android_asset/css/", pageContent, "text/html", "UTF-8", null);
    }

    @Override
    protected void setHeaderTitle() {
        // ModalRegionChangeActivity shows the EULA title in its own title view.
        headerView.setVisibility(View.GONE);
    }
}
