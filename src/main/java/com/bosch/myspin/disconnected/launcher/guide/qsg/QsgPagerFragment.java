package com.bosch.myspin.disconnected.launcher.guide.qsg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.guide.BreadCrumb;
import com.bosch.myspin.disconnected.launcher.guide.GuideFragment;
import com.bosch.myspin.disconnected.launcher.guide.NavigationBar;
import com.bosch.myspin.keyboardlib.IllegalLayoutException;

/**
 * The pager fragment for the quick start guide.
 * It holds the pager itself, the bread crumbs and the navigation bar.
 */
public class QsgPagerFragment extends GuideFragment
        implements ViewPager.OnPageChangeListener, BreadCrumb.BreadCrumbListener, NavigationBar.NavigationBarListener {

    /** The bread crumb ids of the whole guide. */
    private final static int[] crumbIds = new int[]{R.id.bread_crumb_1, R.id.bread_crumb_2, R.id.bread_crumb_3, R.id.bread_crumb_4, R.id.bread_crumb_5};
    /** The ViewPager instance holding all the fragments of the guides. */
    protected ViewPager viewPager;
    /** The bread crumbs. */
    private BreadCrumb[] crumbs;
    /** The page count of the ViewPager (depends on the layout, not on a language). */
    protected int pageCount;
    /** The mark whether the guide should be shown in a right to left way. */
    protected boolean rightToLeft;
    /** The navigation bar on the top of this pager. */
    protected NavigationBar navigationBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qsg_pager, container, false);

        // The direction is decided once, from the configuration's layout direction, when the view
        // is created.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            rightToLeft = true;
        }

        // Static count of pages
        ViewGroup crumbLayout = (ViewGroup) view.findViewById(R.id.bread_crumb_container);
        // The page count is the number of BreadCrumb children of the container; other children are
        // ignored.
        for (int i = 0; i < crumbLayout.getChildCount(); i++) {
            if (crumbLayout.getChildAt(i) instanceof BreadCrumb) {
                pageCount++;
            }
        }
        // At least one crumb is required, because index 0 and pageCount - 1 are used as pages
        // throughout.
        if (pageCount <= 0) {
            throw new IllegalLayoutException(getClass().getSimpleName()
                    + ": Illegal layout! The id: " + R.id.bread_crumb_container + " has to be present and has to contain "
                    + BreadCrumb.class.getSimpleName() + "s.");
        }

        viewPager = (ViewPager) view.findViewById(R.id.qsg_view_pager);
        // The adapter gets the direction and the count so it can mirror page ids.
        viewPager.setAdapter(new QsgPagerAdapter(getChildFragmentManager(), rightToLeft, pageCount));
        viewPager.addOnPageChangeListener(this);
        viewPager.setPageMargin((int) getResources().getDimension(R.dimen.qsg_page_margin));

        navigationBar = (NavigationBar) view.findViewById(R.id.navigation_bar);
        navigationBar.setListener(this);

        setupCrumbs(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rightToLeft) {
            // In RTL the logical first page sits at the highest index, so the pager moves there on
            // every resume.
            viewPager.setCurrentItem(pageCount - 1);
        }
    }

    /**
     * This method collects the crumbs from this view and registers this fragment as their listener.
     * @param root the view holding the bread crumb views
     */
    private void setupCrumbs(View root) {
        crumbs = new BreadCrumb[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // Crumbs are found by the fixed ids, so crumb i is crumbIds[i], not the i-th child;
            // pageCount may not exceed the five ids.
            crumbs[i] = (BreadCrumb) root.findViewById(crumbIds[i]);
        }
        for (BreadCrumb crumb : crumbs) {
            crumb.setListener(this);
            crumb.updateColor();
        }
        // crumbs[0] stands for the logical first page in both directions.
        crumbs[0].activate();
    }

    @Override
    public void onBackClick() {
        // Back moves one page toward the logical start (lower index in LTR, higher in RTL); on the
        // first page it closes the activity.
        if (!rightToLeft && viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else if (rightToLeft && viewPager.getCurrentItem() < pageCount - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onTitleClick() {
        // On the finishing page the title completes the setup; on any other page it moves one page
        // forward, clamped to the range.
        if ((!rightToLeft && viewPager.getCurrentItem() == pageCount - 1) || (rightToLeft && viewPager.getCurrentItem() == 0)) {
            finishSetup();
        } else {
            int nextPage = rightToLeft ? Math.max(viewPager.getCurrentItem() - 1, 0) : Math.min(viewPager.getCurrentItem() + 1, pageCount - 1);
            viewPager.setCurrentItem(nextPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Empty
    }

    @Override
    public void onPageSelected(int position) {
        // Both updates read the current position from the pager rather than from the argument.
        updateNavigationBar();
        updateCrumbs();
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // Empty
    }

    @Override
    public void onCrumbClicked(BreadCrumb breadCrumb) {
        int id = breadCrumb.getId();
        if (id == R.id.bread_crumb_1) {
            // Crumb n maps to index n - 1, mirrored in RTL; with five pages crumb 2 selects index
            // 3.
            viewPager.setCurrentItem(rightToLeft ? pageCount - 1 : 0);
        } else if (id == R.id.bread_crumb_2) {
            viewPager.setCurrentItem(rightToLeft ? pageCount - 2 : 1);
        } else if (id == R.id.bread_crumb_3) {
            viewPager.setCurrentItem(rightToLeft ? pageCount - 3 : 2);
        } else if (id == R.id.bread_crumb_4) {
            viewPager.setCurrentItem(rightToLeft ? pageCount - 4 : 3);
        } else if (id == R.id.bread_crumb_5) {
            viewPager.setCurrentItem(rightToLeft ? pageCount - 5 : 4);
        }
    }

    /**
     * This method updates the navigation bar (displayed on the top).<br>
     * It sets the title and the back button visibility for the current page.
     */
    protected void updateNavigationBar() {
        int position = viewPager.getCurrentItem();

        // The three checks are independent. With a single page, index 0 is both first and last,
        // and the later check wins: finish title plus back button.
        if ((!rightToLeft && position == 0) || (rightToLeft && position == pageCount - 1)) {
            navigationBar.setTitle("");
            navigationBar.resetIcons();
            navigationBar.hideBackButton();
        }

        if ((!rightToLeft && position == pageCount - 1) || (rightToLeft && position == 0)) {
            // we finished the pager -> display an action to finish this fragment
            navigationBar.setTitle(getString(R.string.qsg_finish));
            navigationBar.resetIcons();
            navigationBar.showBackButton();
        }

        // The interior range is the same in both directions, since mirroring only swaps the ends.
        if (position > 0 && position < pageCount - 1) {
            navigationBar.setTitle("");
            navigationBar.resetIcons();
            navigationBar.showBackButton();
        }
    }

    /**
     * This method is responsible to update the colors (activeness) of the bread crumbs.
     */
    private void updateCrumbs() {
        // Every crumb gets its mask filter first; then the current page's crumb gets the active
        // filter on top. In RTL with five pages, index 4 activates crumbs[0].
        for (BreadCrumb crumb : crumbs) {
            crumb.updateColor();
        }
        if (rightToLeft) {
            crumbs[pageCount - 1 - viewPager.getCurrentItem()].activate();
        } else {
            crumbs[viewPager.getCurrentItem()].activate();
        }
    }

    /**
     * The adapter for the QSG pager.
     */
    private static class QsgPagerAdapter extends FragmentStatePagerAdapter {

        /** The mark whether the guide should be shown in a right to left way. */
        private boolean rightToLeft;
        /** The page count of the ViewPager (depends on the layout, not on a language). */
        private final int pageCount;

        /**
         * Creates the adapter.
         * @param fm the fragment manager to provide to the super class
         * @param rightToLeft the mark whether the guide should be shown in a right to left way
         * @param pageCount the page count of the ViewPager (depends on the layout, not on a language).
         */
        QsgPagerAdapter(FragmentManager fm, boolean rightToLeft, int pageCount) {
            super(fm);
            this.rightToLeft = rightToLeft;
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            QsgPageFragment fragment = new QsgPageFragment();
            Bundle args = new Bundle();
            // Page ids are mirrored: with five pages in RTL, index 0 shows page id 4, so the order
            // is reversed while the content ids stay fixed.
            args.putInt("qsg_page_id", rightToLeft ? pageCount - 1 - position : position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
