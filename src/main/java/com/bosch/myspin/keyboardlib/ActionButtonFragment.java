package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Base implementation of a fragment which shows the label and action button in header.
 */
public abstract class ActionButtonFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Icon in the title bar
     */
    protected ImageView actionButton;
    /**
     * Label in the title bar
     */
    protected TextView labelView;
    /**
     * Root view of the fragment
     */
    protected RelativeLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide header_layout, action_button and label; subclasses may also need
        // content_stub.
        final View rootView = inflater.inflate(R.layout.action_button_fragment, container, false);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);

        // resize the header
        rootLayout.getLayoutParams().height = (int) ScreenHelper.getRowHeight();

        actionButton = (ImageView) rootView.findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);

        labelView = (TextView) rootView.findViewById(R.id.label);
        return rootView;
    }

    /**
     * Update visibility of the action button.
     *
     * @param vehicleState {@code true} if button should be shown, {@code false} otherwise
     */
    protected void setButtonVisible(boolean vehicleState) {
        if (vehicleState) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards clicks on the action button to {@link #onButtonClick()}.
     */
    @Override
    public void onClick(View view) {
        if (view == actionButton) {
            onButtonClick();
        }
    }

    /**
     * Called when the action button is clicked.
     */
    protected abstract void onButtonClick();

    @Override
    public boolean handleFocusDirection(int keyboardFocusDirection, boolean isFocusKeyInputState) {
        // Only direction 0 outside key input state moves focus to the button, and only if the
        // button is visible and focus control is supported. Returning false always leaves the
        // caller to continue.
        if (!isFocusKeyInputState && keyboardFocusDirection == 0) {
            if (actionCallback.isSupported() && actionButton.getVisibility() == View.VISIBLE) {
                // The list focus is saved before the button takes focus, so it can be restored
                // later.
                saveFocusState();
                actionButton.setFocusable(true);
                actionButton.requestFocus();
            }
        }
        return false;
    }

    @Override
    public void onLeaveFocus() {
        // While the button holds focus, saving is skipped so the stored list focus is not
        // overwritten.
        if (!actionButton.isFocused()) {
            super.onLeaveFocus();
        }
    }

}
