/*
 * Shows the third party content page as a WebContentFragment, with a page resolver built from its
 * raw config on attach, a localized local page as fallback and a matching header title.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.app.Activity;


/**
 * This {@link android.support.v4.app.Fragment} is used to show the Third Party Content page.
 *
 */
public class ThirdPartyContentFragment extends WebContentFragment {
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces the inherited pageLoader with a resolver reading the third party content
        // mapping.
        pageLoader = new WebPageResolver(getActivity(), R.raw.third_party_content_config);
    }

    @Override
    protected void loadFallbackContent() {
        loadLocalizedPage("third_party_content","Third Party Content not found");
    }

    @Override
    protected void setHeaderTitle() {
        headerView.setTitle(getString(R.string.thirdPartyContent));
    }
}
