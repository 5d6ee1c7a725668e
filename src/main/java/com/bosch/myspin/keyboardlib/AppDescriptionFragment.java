/*
 * Shows the app description page. onAttach sets a resolver for the app description raw resource,
 * and the base onCreateView sets the header title and then loads the localized "app_description"
 * page through it.
 */
package com.bosch.myspin.keyboardlib;

import android.app.Activity;

import com.bosch.myspin.launcherapp.R;

/**
 * Fragment to display the App description
 */
public class AppDescriptionFragment extends WebContentFragment {


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This has to be set here, since the base onCreateView runs after onAttach and reads
        // pageLoader.
        pageLoader = new WebPageResolver(getActivity(), R.raw.app_description);
    }

    @Override
    protected void loadFallbackContent() {
        loadLocalizedPage("app_description", "App description not found");
    }

    @Override
    protected void setHeaderTitle() {
        headerView.setTitle(getString(R.string.appDescriptionTitle));
    }

}
