package com.bosch.myspin.virtualapps.maps;

import com.bosch.myspin.keyboardlib.BaseFragment;

/**
 * Callbacks implemented by the maps activity.
 */
public interface MapsCallbacks {

    /**
     * Adds next fragment.
     *
     * @param fragment The {@link BaseFragment} to add.
     */
    void showFragment(BaseFragment fragment);

    /**
     * Shows the map and pops the top of the back stack.
     */
    void onTodayClicked();
}
