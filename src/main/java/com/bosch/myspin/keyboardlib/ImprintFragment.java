/*
 * Shows the imprint page. onAttach sets a resolver for the imprint raw resource, and the base
 * onCreateView sets the header title and then loads the localized "imprint" page through it.
 */
package com.bosch.myspin.keyboardlib;

import android.app.Activity;

import com.bosch.myspin.launcherapp.R;

/**
 * Fragment to display imprint page in {@code WebView}.
 */
public class ImprintFragment extends WebContentFragment {

    /**
     * Declared final, so subclasses cannot replace the resolver setup that the later page load
     * depends on.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        pageLoader = new WebPageResolver(getActivity(), R.raw.imprint);
    }

    @Override
    protected void loadFallbackContent() {
        loadLocalizedPage("imprint", "Imprint not found!");
    }

    @Override
    protected void setHeaderTitle() {
        headerView.setTitle(getString(R.string.imprintTitle));

    }

}
