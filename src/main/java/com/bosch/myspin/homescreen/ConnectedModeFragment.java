/*
 * Shows the app grid as a horizontal pager of grid pages built from the web app store list, and
 * keeps a page indicator and the host activity in step with the selected page. The host, attached
 * as HomeScreenCallbacks, gives the page to show on resume and is told about page changes and when
 * the pager is ready. Highlight, select and index requests from the enclosing home screen go to
 * the pager adapter, which passes them to the page in view. The adapter and views exist only after
 * onCreateView; getCurrentPage and highlightItem check for null, the other forwards do not.
 */
package com.bosch.myspin.homescreen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launchershared.indicator.VehicleLayoutPageIndicator;
import com.bosch.myspin.myspinui.WebAppStore;

/**
 * Holds fragments for the pages in the HomeScreen.
 */
public class ConnectedModeFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private VehicleLayoutPageIndicator pageIndicator;
    private LaunchPagerAdapter pagerAdapter;
    private ConnectedModeViewPager viewPager;
    private HomeScreenCallbacks callbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context does not implement the interface, only an error is logged and callbacks
        // stays null, while onResume and onPageSelected call it without a check.
        if (context instanceof HomeScreenCallbacks) {
            this.callbacks = (HomeScreenCallbacks) context;
        } else {
            Log.e("MySpin:ConnectedFrag", "The parent activity is not a LauncherBaseActivityConnectedCallback. This could crash the app!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.connected_mode, container, false);

        // The adapter derives its page count from the app list and the grid size resources, e.g.
        // 10 apps at 8 per page give 2 pages.
        pagerAdapter = new LaunchPagerAdapter(getChildFragmentManager(),
                getActivity(), WebAppStore.getApps(getActivity()));

        viewPager = (ConnectedModeViewPager) root.findViewById(R.id.connectedPager);
        // Keep every page in memory
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Removed again in onDestroyView, so a recreated view does not stack a second listener.
        viewPager.addOnPageChangeListener(this);

        pageIndicator = (VehicleLayoutPageIndicator) root.findViewById(R.id.pageIndicator);
        pageIndicator.setHasLeadingPage(true);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host returns a page index through getPageCount; a negative value such as -1 is
        // clamped to page 0.
        int page = Math.max(0, callbacks.getPageCount());
        viewPager.setCurrentItem(page, true);
        // Updated directly because no selection event fires when the pager is already on that
        // page.
        updateIndicator(page);
        // Sent only after the page and indicator are restored.
        callbacks.onPagerReady();
    }

    @Override
    public void onDestroyView() {
        viewPager.removeOnPageChangeListener(this);
        super.onDestroyView();
    }

    /**
     * @return the 0-based index of the currently viewed subpage.
     */
    public int getCurrentPage() {
        // Reports page 0 before the view is created.
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Both the indicator and the host follow swipes and programmatic page changes.
        updateIndicator(position);
        callbacks.onPageChanged(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Passes the request to highlight down to active subpage so that proper grid can be determined.
     */
    public void highlightItem(int shortEdgeIndex, int longEdgeIndex, int longEdgeShortEdgeIndex) {
        if (pagerAdapter != null) {
            pagerAdapter.highlightItem(shortEdgeIndex, longEdgeIndex, longEdgeShortEdgeIndex);
        }
    }

    private void updateIndicator(int pageNumber) {
        pageIndicator.setPageState(pagerAdapter.getCount(), pageNumber);
    }

    void goBack(boolean withAnimation) {
        int currentPage = viewPager.getCurrentItem();
        if (currentPage > 0) {
            // True jumps straight to the first page, false steps back one, e.g. from page 3 to 2;
            // nothing happens on page 0.
            viewPager.setCurrentItem(withAnimation ? 0 : currentPage - 1);
        }
    }

    public void selectPage(int item) {
        // Has no effect until the adapter has a primary page fragment.
        pagerAdapter.selectItem(item);
    }

    int indexOf(View view) {
        // Gives -1 when no page is primary yet.
        return pagerAdapter.indexOf(view);
    }
}
