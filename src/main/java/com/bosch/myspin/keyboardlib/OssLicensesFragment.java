package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;


/**
 * This {@link android.support.v4.app.Fragment} is used to show the OSS Licenses of the app.
 */
public class OssLicensesFragment extends WebContentFragment {

    @Override
    protected void loadFallbackContent() {
        // The fallback is the licenses HTML bundled in the app assets, not a localized page.
        loadUrl("file:///android_asset/licenses/oss_android.html");
    }

    @Override
    protected void setHeaderTitle() {
        headerView.setTitle(getString(R.string.ossLicenses));
    }
}
