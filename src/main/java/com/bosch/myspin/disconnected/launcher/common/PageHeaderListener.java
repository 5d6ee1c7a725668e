package com.bosch.myspin.disconnected.launcher.common;

import android.support.v4.app.Fragment;

/**
 * Listener for user actions performed in
 * {@link com.bosch.myspin.disconnected.launcher.common.MainPageHeaderView} or
 * {@link com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView}.
 */
public interface PageHeaderListener {

    /**
     * The type comes from the header's iconType attribute, and is NONE when that attribute is
     * missing or unmatched.
     */
    void showPage(HeaderIconType type);

    void showFragment(Fragment fragment, boolean addToBackStack);

    void onNavigateUp();

    void onMenuClicked();

    void onClose();

    void onBackClicked();

    /**
     * Told when a page's list comes to rest after scrolling (the news list). Hosts that do not
     * react to it keep this default.
     */
    default void onScrollFinished() {
    }

    /**
     * Holds the possible type of content the header can contain.
     */
    enum HeaderIconType {
        /**
         * Header views map the iconType attribute by ordinal, so reordering these constants
         * changes which page is requested.
         */
        INFORMATION,
        EXPORT,
        NONE
    }
}
