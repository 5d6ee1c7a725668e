package com.bosch.myspin.disconnected.launcher.guide.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.LegalLinkClient;
import com.bosch.myspin.keyboardlib.WebPageResolver;

/**
 * Fragment for displaying the EULA for a selected region, and providing a check
 * box for the agreement.
 */
public final class EulaSetupFragment extends BaseSetupFragment implements
        CompoundButton.OnCheckedChangeListener {

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Assigned after super.onAttach and before onCreateView, which calls loadContent.
        contentLoader = new WebPageResolver(context, R.raw.eula_pages);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // WebViewClient for handling links inside the EULA.
        webView.setWebViewClient(new LegalLinkClient());

        checkBox.setText(getString(R.string.eulaCheckBoxText));
        // Every check change calls onEulaAccepted, which changes the activity's page limit.
        checkBox.setOnCheckedChangeListener(this);

        // Change view from LTR to RTL layout if needed.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // Undoes the pager rotation for right-to-left layouts so the text reads normally.
            view.setRotationY(180);
        }
    }

    @Override
    protected String getFallbackMessage() {
        return "EULA not found.";
    }

    @Override
    protected String getContentName() {
        return "eula";
    }

    @SuppressWarnings("checkstyle:emptyblock")
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Notify parent
        if (buttonView.equals(checkBox)) {
            // Only this fragment's own checkbox reports to the activity.
            callback.onEulaAccepted(isChecked);
        }
    }

    /**
     * Reloads the content and removes the check. This has to be done in case
     * the region was changed.
     */
    public void resetEula() {
        // Load new webpage
        loadContent(callback.getRegion());

        // Detach the listener, so removing the check does not notify the activity.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(false);
        // The listener is attached again, so later checks reach the activity.
        checkBox.setOnCheckedChangeListener(this);

        // Reset scroll position
        webView.setScrollY(0);
    }
}
