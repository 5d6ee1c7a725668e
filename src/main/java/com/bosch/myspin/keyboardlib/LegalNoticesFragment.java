/*
 * Shows the legal notices page as a WebContentFragment: the page resolver is built from a raw
 * config mapping on attach, a localized local page is the fallback, and the header shows the legal
 * notices title.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.app.Activity;


/**
 * This {@link android.support.v4.app.Fragment} is used to show the Legal Notices of the app.
 */
public class LegalNoticesFragment extends WebContentFragment {

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Replaces the inherited pageLoader with a resolver for the legal notices mapping.
        pageLoader = new WebPageResolver(getActivity(), R.raw.legal_notices_config);
    }

    @Override
    protected void loadFallbackContent() {
        loadLocalizedPage("legal_notices", "Legal notices not found");
    }

    @Override
    protected void setHeaderTitle() {
        headerView.setTitle(getString(R.string.legalNotices));
    }

}
