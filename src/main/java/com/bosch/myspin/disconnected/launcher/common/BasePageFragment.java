package com.bosch.myspin.disconnected.launcher.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base fragment containing the header with the navigation menu action.
 */
public abstract class BasePageFragment extends Fragment {

    /**
     * This stays null until setListener is called, and subclasses use it to forward header
     * actions.
     */
    protected PageHeaderListener listener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes touches, so they do not reach views lying beneath this page.
        view.setClickable(true); // to swallow the touch down events
    }

    /**
     * Sets the listener for the header actions.
     *
     * @param listener listener to callback when actions are performed.
     */
    public void setListener(PageHeaderListener listener) {
        this.listener = listener;
    }
}
