package com.bosch.myspin.homescreen;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

/**
 * The common base class for page adapters in the launcher.
 */
abstract class LaunchPagerAdapterBase extends FragmentStatePagerAdapter {

    /**
     * Pages come from a FragmentStatePagerAdapter, so pages out of range may be destroyed;
     * highlightItem and indexOf act only on the page currently shown.
     */
    LaunchPagerAdapterBase(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Highlights the item specified by the given indices.
     */
    abstract void highlightItem(int shortEdgeIndex, int longEdgeIndex, int longEdgeShortEdgeIndex);

    /**
     * Finds the position in a grid on a page containing the specified view.
     * @param view the view a position is needed for.
     * @return the position counted in grid view cells.
     */
    abstract int indexOf(View view);

}
