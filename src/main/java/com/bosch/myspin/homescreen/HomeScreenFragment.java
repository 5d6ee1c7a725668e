/*
 * Hosts a two-page pager holding the widget screen and the app grid, adds a sidebar layout picked
 * by screen aspect ratio, and shows a hint until a stored preference says it was dismissed. In
 * left-to-right layouts position 0 is the widget screen and position 1 the app grid; the inner
 * adapter swaps them for right-to-left layouts. The adapter keeps the widget and grid fragments it
 * instantiates in this fragment's fields, so focus, highlight and index requests reach whichever
 * is shown. Page changes go to the host as position minus one, so position 0 is reported as -1.
 * Saved pager state carries the layout direction and is skipped when the direction has changed, in
 * which case onResume resets the pager to position 1.
 */
package com.bosch.myspin.homescreen;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.homescreen.sidebar.SidebarContainer;
import com.bosch.myspin.homescreen.widget.WidgetFragment;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.keyboardlib.UiPreferences;

/**
 * Manages the home screen UI - a ViewPager holding the widget screen and the application grid.
 */
public class HomeScreenFragment extends Fragment implements View.OnClickListener {
    private ConnectedModeFragment connectedFragment;
    private WidgetFragment widgetFragment;
    private ViewPager pager;
    private View hintView;
    private View hintButton;
    private HomeScreenCallbacks callbacks;

    /**
     * Held in a final field so the same instance can be removed in onDestroyView.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (callbacks != null && pager != null) {
                // Position 0 is reported as -1 and position 1 as 0, the same -1 that
                // getCurrentPage returns for the widget screen.
                callbacks.onPageChanged(position - 1);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_screen, container, false);
        pager = (ViewPager) view.findViewById(R.id.homePager);
        // Uses the child fragment manager so the widget and grid fragments are nested in this
        // fragment.
        pager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
        pager.setPageMargin((int) getResources().getDimension(R.dimen.pageMargin));
        pager.addOnPageChangeListener(pageListener);
        // Starts on position 1, the app grid in left-to-right layouts.
        pager.setCurrentItem(1);

        // Dynamically inflate the sidebar according to screen ratio
        setupSidebar((SidebarContainer) view.findViewById(R.id.sidebar));

        hintView = view.findViewById(R.id.hint);

        // Once dismissed the hint is hidden and hintButton stays null, which focusItem checks
        // before giving it focus; otherwise the hint and its button both send clicks here.
        if (UiPreferences.getInstance(getContext()).isDisclaimerDismissed()) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setOnClickListener(this);
            hintButton = hintView.findViewById(R.id.hintButton);
            hintButton.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A changed layout direction skipped restoring the pager state
        if (pager.getAdapter() instanceof HomePagerAdapter) {
            // Position 1 is forced because restoreState skipped the saved state; clearing the flag
            // stops later resumes from repeating the reset.
            HomePagerAdapter adapter = (HomePagerAdapter) pager.getAdapter();
            if (adapter.isPendingRestore()) {
                pager.setCurrentItem(1);
                adapter.clearPendingRestore();
            }
        }

        // Runs only when the grid is past its first page; the widget screen gives -1 and the first
        // grid page 0, so neither moves the pager.
        if (getCurrentPage() > 0) {
            pager.setCurrentItem(1);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Optional here: callbacks stays null when the host does not implement it, and the page
        // listener checks for that.
        if (context instanceof HomeScreenCallbacks) {
            this.callbacks = (HomeScreenCallbacks) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so page events that arrive after detaching are not passed to the old host.
        this.callbacks = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because the pager is only set once onCreateView has run.
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
    }

    private void setupSidebar(SidebarContainer sidebar) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A ratio of 2.0 picks the wide sidebar with width ratio 2, while 1.78 picks the narrow
        // one with ratio 1.
        if (ScreenHelper.getScreenRatio() > 1.8f) {
            sidebar.setWidthRatio(2);
            inflater.inflate(R.layout.sidebar_wide, sidebar, true);
        } else {
            sidebar.setWidthRatio(1);
            inflater.inflate(R.layout.sidebar_narrow, sidebar, true);
        }
    }

    /**
     * @return -1 while the widget screen is shown, otherwise the current page of the app grid.
     */
    public int getCurrentPage() {
        // A null pager counts as the grid, and a missing grid fragment gives 0; only position 0
        // gives -1.
        if (pager == null || pager.getCurrentItem() != 0) {
            return connectedFragment != null ? connectedFragment.getCurrentPage() : 0;
        } else {
            return -1;
        }
    }

    // Moves the user back to the first page of the app grid.
    // If the user is already there, an item on the grid is highlighted
    public void goBack() {
        // Does nothing until both the pager and the grid fragment exist.
        if (pager != null && connectedFragment != null) {
            // Off position 1 or past the grid's first page, the outer pager animates to position 1
            // and the grid jumps straight to its page 0.
            if (pager.getCurrentItem() != 1
                    || connectedFragment.getCurrentPage() != 0) {
                pager.setCurrentItem(1, true);
                connectedFragment.goBack(true);
            } else {
                // ConnectedModeFragment will do the rest
                connectedFragment.highlightItem(2, 2, -1);
            }
        }
    }

    // Clicking the hint dismisses it; any other click shows the app grid page.
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.hint
                || view.getId() == R.id.hintButton) {
                // Saving the flag makes the next onCreateView hide the hint at once.
                hintView.setVisibility(View.GONE);
                UiPreferences.getInstance(getContext()).setDisclaimerDismissed(true);
        } else {
            pager.setCurrentItem(1, true);
        }
    }

    /**
     * Enables or disables the pager.
     * @param enabled whether the swiping gestures should work.
     */
    public void setPagingEnabled(boolean enabled) {
        pager.setEnabled(enabled);
    }

    /**
     * Selects an item in either widget screen or, if not showing, one of the app screens.
     * @param itemIndex the index of the item.
     */
    public void focusItem(int itemIndex) {
        // The visible hint takes focus first, then the widget screen when the pager is on position
        // 0, and otherwise the shown grid page selects the item.
        if (hintView != null && hintButton != null && hintView.getVisibility() == View.VISIBLE) {
            hintButton.requestFocus();
        } else if (pager.getCurrentItem() == 0 && widgetFragment != null && widgetFragment.isVisible()) {
            widgetFragment.focusWidget(itemIndex);
        } else if (connectedFragment != null && connectedFragment.isVisible()) {
            connectedFragment.selectPage(itemIndex);
        }
    }

    /**
     * Two-page state adapter that stores the fragments it instantiates in the outer fields and
     * tracks the primary position to route requests.
     */
    class HomePagerAdapter extends LaunchPagerAdapterBase {

        private boolean pendingRestore;
        /**
         * Stays -1 until the first setPrimaryItem; toLayoutIndex turns -1 into -1 left-to-right or
         * 2 right-to-left, so neither routes to the widget screen.
         */
        private int currentIndex = -1;

        HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 left-to-right and position 1 right-to-left both map to layout index 0,
            // the widget screen.
            if (toLayoutIndex(position) == 0) {
                return new WidgetFragment();
            } else {
                return new ConnectedModeFragment();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass also returns fragments the fragment manager restored without calling
            // getItem, so capturing them here covers both restored and new pages.
            Object o = super.instantiateItem(container, position);

            if (o instanceof ConnectedModeFragment) {
                connectedFragment = (ConnectedModeFragment) o;
            }

            if (o instanceof WidgetFragment) {
                widgetFragment = (WidgetFragment) o;
            }

            return o;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Recorded before the superclass call so later routing uses the page now in view.
            currentIndex = position;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Parcelable saveState() {
            Parcelable parcelable = super.saveState();
            int layoutDirection = getResources().getConfiguration().getLayoutDirection();
            Bundle bundle = (Bundle) parcelable;
            // The superclass returns null when there is nothing to save, and then no direction is
            // stored.
            if (bundle != null) {
                bundle.putInt("BUNDLE_CURRENT_LAYOUT_DIRECTION", layoutDirection);
            }
            return bundle;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            if (state != null) {
                Bundle bundle = (Bundle) state;
                // A missing key reads as 0, the left-to-right direction value.
                int layoutDirection = bundle.getInt("BUNDLE_CURRENT_LAYOUT_DIRECTION");
                // On a direction change the saved positions would point at the mirrored pages, so
                // the superclass restore is skipped and onResume is asked to reset the pager.
                if (layoutDirection != getResources().getConfiguration().getLayoutDirection()) {
                    pendingRestore = true;
                } else {
                    super.restoreState(state, loader);
                    pendingRestore = false;
                }
            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages: the widget screen and the app grid.
            return 2;
        }

        boolean isPendingRestore() {
            return pendingRestore;
        }

        void clearPendingRestore() {
            pendingRestore = false;
        }

        @Override
        void highlightItem(int shortEdgeIndex, int longEdgeIndex, int longEdgeShortEdgeIndex) {
            // Routes by layout index rather than raw position, so right-to-left layouts reach the
            // same fragment.
            if (toLayoutIndex(currentIndex) == 0) {
                if (widgetFragment != null) {
                    widgetFragment.updateGridMetrics(shortEdgeIndex, longEdgeIndex, longEdgeShortEdgeIndex);
                }
            } else if (connectedFragment != null) {
                connectedFragment.highlightItem(shortEdgeIndex, longEdgeIndex, longEdgeShortEdgeIndex);
            }
        }

        private int toLayoutIndex(int position) {
            // Right-to-left mirrors positions, with two pages turning 0 into 1 and 1 into 0.
            return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? getCount() - 1 - position : position;
        }

        @Override
        int indexOf(View view) {
            // Stays -1 when the view is null or the targeted fragment has not been created.
            int index = -1;
            if (view != null && toLayoutIndex(currentIndex) == 0) {
                if (widgetFragment != null) {
                    index = widgetFragment.getChildPosition(view);
                }
            } else if (view != null && connectedFragment != null) {
                index = connectedFragment.indexOf(view);
            }
            return index;
        }
    }
}
