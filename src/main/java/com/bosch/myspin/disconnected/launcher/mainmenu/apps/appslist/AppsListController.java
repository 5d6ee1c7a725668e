package com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist;

/**
 * Defines interaction with the apps list
 */
public interface AppsListController {
    /**
     * OverlayListView derives this from the header's y against its top padding. In NOT_NORMALIZED,
     * a tap above the overlay scrolls back to the top.
     */
    enum ScrollState {
        /**
         * The list header is not scrolled above the top padding of the list
         */
        NORMALIZED,
        /**
         * The list header is scrolled above the top padding of the list
         */
        NOT_NORMALIZED
    }

    /**
     * @return {@code ScrollState}, the state of the list
     */
    ScrollState getScrollState();

    /**
     * Enable or disable the list scroll ability
     *
     * @param scrollEnabled Pass {@code false} to disable scrolling and {@code true} to enable scrolling
     */
    void setScrollEnabled(boolean scrollEnabled);
}
