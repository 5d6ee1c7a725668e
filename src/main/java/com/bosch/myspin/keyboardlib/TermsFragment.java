package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;


/**
 * This {@link android.support.v4.app.Fragment} is used to show the Terms Of Usage of the app.
 */
public class TermsFragment extends EulaFragment {

    /**
     * Content handling comes from EulaFragment; only the header title differs.
     */
    @Override
    protected void setHeaderTitle() {
        headerView.setTitle(getString(R.string.termsOfUse));
    }
}
