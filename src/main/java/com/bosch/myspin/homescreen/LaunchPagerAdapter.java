/*
 * Splits an app list into grid pages: the page count is the app count divided by cells per page
 * (gridColumns times gridRows), rounded up, and each page is a new LaunchPageFragment told its
 * page index through arguments. In right-to-left layouts positions are mirrored, so the first page
 * sits at the last position. The adapter keeps the primary page fragment so highlight, select and
 * index requests reach the page in view.
 */
package com.bosch.myspin.homescreen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.LauncherApp;

import java.util.List;

/**
 * Provides pages from a list of {@link LauncherApp}s for the ViewPager.
 */
class LaunchPagerAdapter extends LaunchPagerAdapterBase {
    /**
     * Stays 0 when the list is null or the grid resources give no cells.
     */
    private int pageCount;
    private LaunchPageFragment currentFragment;
    private Context context;

    LaunchPagerAdapter(FragmentManager fragmentManager, Context context, List<LauncherApp> items) {
        super(fragmentManager);

        this.context = context;

        int itemsPerPage = context.getResources().getInteger(R.integer.gridColumns)
                * context.getResources().getInteger(R.integer.gridRows);

        if (items != null && itemsPerPage > 0) {
            // Float division keeps the partly filled last page, e.g. 10 apps at 8 per page give
            // ceil(1.25) = 2.
            pageCount = (int) Math.ceil(((float) items.size()) / itemsPerPage);
        }
    }

    @Override
    public Fragment getItem(int position) {
        int pageNumber = position;
        if (context != null && context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // With 3 pages, position 0 shows page 2 and position 2 shows page 0.
            pageNumber = pageCount - 1 - position;
        }
        LaunchPageFragment fragment = new LaunchPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page_index", pageNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager recreate every page on a data change rather than keep the
        // old ones.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (currentFragment != object) {
            // Every page comes from getItem, so the cast holds.
            currentFragment = (LaunchPageFragment) object;
        }

        super.setPrimaryItem(container, position, object);
    }

    @Override
    void highlightItem(int shortEdgeIndex, int longEdgeIndex, int longEdgeShortEdgeIndex) {
        if (currentFragment != null) {
            currentFragment.highlightItem(shortEdgeIndex, longEdgeIndex, longEdgeShortEdgeIndex);
        }
    }

    @Override
    int indexOf(View view) {
        if (view != null && currentFragment != null) {
            return currentFragment.indexOf(view);
        } else {
            // No primary page yet or a null view gives -1, the same as no match.
            return -1;
        }
    }

    void selectItem(int item) {
        // Ignored until the pager has set a primary page.
        if (currentFragment != null) {
            currentFragment.selectItem(item);
        }
    }
}
