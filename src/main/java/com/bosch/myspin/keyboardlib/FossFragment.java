/*
 * Shows the free and open source software page. onAttach sets a resolver for the foss raw
 * resource, and the base onCreateView sets the header title and then loads the localized "foss"
 * page through it.
 */
package com.bosch.myspin.keyboardlib;

import android.app.Activity;

import com.bosch.myspin.launcherapp.R;

/**
 * Fragment to display Foss content in {@code WebView}.
 */
public class FossFragment extends WebContentFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pageLoader = new WebPageResolver(getActivity(), R.raw.foss);
    }

    @Override
    protected void loadFallbackContent() {
        // The message is what the page shows if the "foss" page cannot be loaded.
        loadLocalizedPage("foss", "Free and Open Software Content not found");
    }

    @Override
    protected void setHeaderTitle() {
        headerView.setTitle(getString(R.string.fossTitle));
    }
}
