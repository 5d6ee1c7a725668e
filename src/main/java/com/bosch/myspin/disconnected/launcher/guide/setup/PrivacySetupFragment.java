package com.bosch.myspin.disconnected.launcher.guide.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.WebPageResolver;
import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.launcherlib.LauncherRegistry;

/**
 * Fragment for displaying Data Privacy information for a selected region, and providing
 * a check box for the agreement.
 */
public final class PrivacySetupFragment extends BaseSetupFragment {

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Assigned after super.onAttach and before onCreateView, which calls loadContent.
        contentLoader = new WebPageResolver(getActivity(), R.raw.privacy_pages);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        checkBox.setText(getString(R.string.privacyCheckBoxText));
        /** Set checkbox state and visibility according to the launcher state. */
        updatePrivacyCheckbox();

        // Change view from LTR to RTL layout if needed.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // The activity rotates the whole pager in right-to-left layouts; rotating the page
            // again makes its content read normally.
            view.setRotationY(180);
        }
    }

    @Override
    protected String getFallbackMessage() {
        return "Data Privacy information not found.";
    }

    @Override
    protected String getContentName() {
        return "privacy_setup";
    }

    /**
     * Sets checkbox visibility and state according to the current launcher
     * state and reloads the content for the current region.
     */
    public void updatePrivacyCheckbox() {
        // The checkbox is shown and unchecked unless the launcher is unavailable; any earlier
        // consent is cleared. When hidden, isPrivacyAccepted stays false. Also called by the
        // activity when the region changes.
        LauncherController.AvailabilityState state = LauncherRegistry.getInstance().getLauncher().getPreviousType();
        if (state != LauncherController.AvailabilityState.UNAVAILABLE_IN_CURRENT_REGION &&
                state != LauncherController.AvailabilityState.UNAVAILABLE) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(false);
        } else {
            checkBox.setVisibility(View.GONE);
            checkBox.setChecked(false);
        }
        loadContent(callback.getRegion());
    }

    /**
     * @return True, if the data privacy has been accepted.
     */
    public boolean isPrivacyAccepted() {
        // False before the view exists, since checkBox is still null then.
        return checkBox != null && checkBox.isChecked();
    }

    /**
     * Accepts the data privacy statement.
     */
    public void acceptPrivacy() {
        if (checkBox != null) {
            checkBox.setChecked(true);
        }
    }
}
