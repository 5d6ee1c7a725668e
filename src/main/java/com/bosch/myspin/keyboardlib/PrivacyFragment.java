/*
 * Shows the data privacy page. When the launcher's previous availability state is ENABLED or
 * USER_DISABLED, it also adds a privacy notice row with a toggle icon. onCreateView builds the
 * row, onResume matches the icon to the current state, and onClick flips it. toggleIcon stays null
 * when the row is not built, and the resume check relies on that.
 */
package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.LauncherController.AvailabilityState;
import com.bosch.myspin.launcherlib.LauncherRegistry;

/**
 * Displays the data privacy page in {@code WebView}.
 */
public class PrivacyFragment extends WebContentFragment implements View.OnClickListener {
    private ImageView toggleIcon;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        pageLoader = new WebPageResolver(context, R.raw.privacy);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Any other state leaves the container untouched and toggleIcon null.
        AvailabilityState demandedAvailabilityState = LauncherRegistry.getInstance().getLauncher().getPreviousType();

        if (demandedAvailabilityState == AvailabilityState.ENABLED
                || demandedAvailabilityState == AvailabilityState.USER_DISABLED) {
            // Generate privacy notice layout
            ViewGroup container1 = rootView.findViewById(R.id.container);
            container1.setVisibility(View.VISIBLE);

            // With attachToRoot set to true, inflate returns container1 itself, so the click
            // listener covers the whole container and not only the inflated row.
            View layout = inflater.inflate(R.layout.privacy_notice_layout, container1, true);
            layout.setOnClickListener(this);
            TextView labelView = container1.findViewById(R.id.label);
            toggleIcon = container1.findViewById(R.id.toggleIcon);


            labelView.setText(R.string.privacyLabel);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        AvailabilityState currentState = LauncherRegistry.getInstance().getLauncher().getPreviousType();

        // This is null when onCreateView skipped the notice row for other availability states.
        if (toggleIcon != null) {
            // Only ENABLED activates the icon. USER_DISABLED and every other state leave it
            // deactivated.
            toggleIcon.setActivated(currentState == AvailabilityState.ENABLED);
        }
    }

    @Override
    protected void loadFallbackContent() {
        loadLocalizedPage("privacy", "Data privacy information not found!");
    }

    @Override
    protected void setHeaderTitle() {
        headerView.setTitle(getString(R.string.privacyTitle));
    }


    @Override
    public void onClick(View view) {
        // The target state is the inverse of what the icon shows. The icon is then set to it, so
        // each click flips it once.
        boolean newState = !toggleIcon.isActivated();

        if (newState) {
            LauncherRegistry.getInstance().getLauncher().getRequestedType();
        } else {
            LauncherRegistry.getInstance().getLauncher().getDesiredType();
        }

        toggleIcon.setActivated(newState);
    }
}
