package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

/**
 * Displays the data privacy notice page in {@code WebView}.
 */
public class PrivacyNoticeFragment extends PrivacyFragment {
     /**
      * Same page and toggle as PrivacyFragment; only the header title differs.
      */
     @Override
    protected void setHeaderTitle() {
        headerView.setTitle(getString(R.string.privacyNoticeTitle));
    }



}
