/*
 * Sets a logo's alpha from the child count of a toolbar view. Nothing here listens for changes, so
 * the owner must call update whenever the toolbar's content changes.
 */
package com.bosch.myspin.keyboardlib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Keeps the logo of the main screen in line with the page shown in the toolbar area: the logo
 * shows while no page is open there.
 */
public class ToolbarIndicator {

    private final View toolbar;
    private final ImageView logo;

    public ToolbarIndicator(View toolbar, ImageView logo) {
        this.toolbar = toolbar;
        this.logo = logo;
    }

    /**
     * Shows the logo fully when the toolbar area holds no page, and hides it otherwise.
     */
    public void update() {
        // A toolbar that is not a ViewGroup can hold no children, so it always counts as empty and
        // the logo shows.
        boolean empty = !(toolbar instanceof ViewGroup) || ((ViewGroup) toolbar).getChildCount() == 0;
        // Only alpha changes, so the logo's visibility and its space in the layout stay as they
        // are.
        logo.setAlpha(empty ? 1f : 0f);
    }
}
