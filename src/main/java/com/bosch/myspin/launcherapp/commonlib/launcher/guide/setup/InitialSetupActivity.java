package com.bosch.myspin.launcherapp.commonlib.launcher.guide.setup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.x;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.common.AppConfig;
import com.bosch.myspin.common.ui.SystemBarTint;
import com.bosch.myspin.launcherapp.commonlib.cloud.CloudClient;
import com.bosch.myspin.launcherapp.commonlib.launcher.guide.BreadCrumb;
import com.bosch.myspin.launcherapp.commonlib.launcher.guide.NavigationBar;
import com.bosch.myspin.launcherapp.commonlib.launcher.guide.qsg.QsgActivity;

import com.bosch.myspin.launcherapp.R;
import unnamed.CapabilityProvider;
import unnamed.ChoiceDialog;
import unnamed.RegionCapabilities;

/**
 * Main activity for the initial setup
 */
public final class InitialSetupActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
        BreadCrumb.CrumbClickListener, NavigationBar.NavigationListener, SetupListener {
    /**
     * Adapter for initial setup pager
     */
    private PagerAdapter pagerAdapter;
    /**
     * The breadcrumbs for status information
     */
    private BreadCrumb[] breadCrumbs;
    /**
     * ViewPager to handle multiple views which can be
     * swiped through (WelcomeFragment, InfoFragment,
     * RegionFragment, PermissionFragment, FinishFragment)
     */
    private ViewPager pager;
    /**
     * Position of current visible pager fragment
     */
    private int currentPage;
    /**
     * Overlay shown while scrolling away from the first page
     */
    private ViewGroup overlay;
    /**
     * Navigation bar with the back and next buttons
     */
    private NavigationBar navigationBar;
    /**
     * View at bottom of the screen which changes colors by pager navigation
     */
    private View bottomBar;
    /**
     * Highest page which the user can swipe to, -1 if all pages are reachable
     */
    private int maxPage = 1;
    /**
     * The permission view
     */
    private PermissionFragment permissionFragment;
    /**
     * Region fragment used to communicate with the others
     */
    private RegionFragment regionFragment;
    /**
     * Flag to avoid multiple dialogs
     */
    private boolean permissionDialogShown;
    /**
     * Dialog to inform user about missing permissions
     */
    private ChoiceDialog permissionDialog;
    /**
     * Stores the selected region
     */
    private String region;
    /**
     * True if the current layout is rtl
     */
    private boolean isRtl;

    /**
     * Views and listeners are wired before the saved region is applied, because setRegion touches
     * the navigation bar and the pager adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initial_setup_activity);

        pager = (ViewPager) findViewById(R.id.setupPager);

        pagerAdapter = new PageAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.b(this);
        pager.c(4);
        pager.d((int) getResources().getDimension(R.dimen.pagerMargin));

        overlay = (ViewGroup) findViewById(R.id.setupOverlay);
        overlay.setVisibility(View.INVISIBLE);

        // Four crumbs cover pages 1 to 4; the welcome page 0 has no crumb.
        breadCrumbs = new BreadCrumb[4];
        breadCrumbs[0] = (BreadCrumb) findViewById(R.id.breadCrumb1);
        breadCrumbs[1] = (BreadCrumb) findViewById(R.id.breadCrumb2);
        breadCrumbs[2] = (BreadCrumb) findViewById(R.id.breadCrumb3);
        breadCrumbs[3] = (BreadCrumb) findViewById(R.id.breadCrumb4);
        for (BreadCrumb crumb : breadCrumbs) {
            crumb.setOnCrumbClickListener(this);
        }

        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setListener(this);

        int barHeight = SystemBarTint.apply(this,
                R.color.welcomeBackground);

        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.getLayoutParams().height = barHeight;
        // A null or empty saved region is ignored, which leaves maxPage at 1, so only the welcome
        // and info pages are reachable.
        if (savedInstanceState != null) {
            String savedRegion = savedInstanceState.getString("REGION");
            if (savedRegion != null && !savedRegion.isEmpty()) {
                setRegion(savedRegion);
            }
        }

        Configuration config = getResources().getConfiguration();
        if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // The pager is mirrored for right-to-left layouts; onPageScrolled flips the sign of
            // the overlay offset to match.
            pager.setRotationY(180);
            isRtl = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // region may still be null here; onCreate skips a null or empty value when reading it
        // back.
        outState.putString("REGION", region);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // the default state is intentionally not restored
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPx) {
        // While page 0 is scrolling, the overlay is shown and moved by the pixel offset. The sign
        // is inverted for right-to-left because the pager is mirrored.
        if (position == 0) {
            overlay.setVisibility(View.VISIBLE);

            if (isRtl) {
                overlay.setTranslationX(-pager.d() - getWindow().getDecorView().getWidth() + offsetPx);
            } else {
                overlay.setTranslationX(pager.d() + getWindow().getDecorView().getWidth() - offsetPx);
            }
        }

        // An offset of 0 means the pager rests exactly on a page. The overlay is reset then, and
        // hidden again if that page is 0.
        if (offsetPx == 0) {
            overlay.setTranslationX(0);

            if (position == 0) {
                overlay.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateBreadCrumbs(position, false);
        // currentPage must be set before updateNavigationBar, which reads it.
        currentPage = position;
        updateNavigationBar();

        // Page 0 uses the welcome color for the system bar and the bottom bar; every other page
        // uses the guide color.
        if (position == 0) {
            SystemBarTint.apply(this, R.color.welcomeBackground);
            bottomBar.setBackgroundColor(getResources().getColor(R.color.welcomeBackground));
        } else {
            SystemBarTint.apply(this, R.color.guideBackground);
            bottomBar.setBackgroundColor(getResources().getColor(R.color.guideBackground));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // no action required
    }

    @Override
    public void onCrumbClick(BreadCrumb crumb) {
        // Crumb 1 maps to page 1 and crumb 4 to page 4. An unknown id leaves tab at -1, and
        // nothing happens.
        int tab = -1;
        int i = crumb.getId();
        if (i == R.id.breadCrumb1) {
            tab = 1;
        } else if (i == R.id.breadCrumb2) {
            tab = 2;
        } else if (i == R.id.breadCrumb3) {
            tab = 3;
        } else if (i == R.id.breadCrumb4) {
            tab = 4;
        }

        if (tab != -1) {
            // Going back is always allowed. Going forward is allowed only up to maxPage, unless
            // maxPage is -1. Clicking the current page's crumb does nothing.
            if (tab < currentPage) {
                pager.setCurrentItem(tab, true);
            }

            if (tab > currentPage) {
                if (maxPage == -1 || tab <= maxPage) {
                    pager.setCurrentItem(tab, true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    @Override
    public void onBackClick() {
        // On the welcome page, back leaves setup instead of paging.
        if (currentPage > 0) {
            pager.setCurrentItem(currentPage - 1, true);
        } else {
            finish();
        }
    }

    @Override
    public void onHomeClick() {
        // Branch order matters. The last page is handled first, then ordinary advancing. The
        // permission branch is reached only on page 3 when page 3 is also maxPage.
        if (currentPage == 4) {
            // user wants to start the app at the end of setup
            saveSettings();
            Intent qsgIntent = createQsgIntent();
            startActivity(qsgIntent);
            finish();
        } else if (currentPage != maxPage && currentPage < 4 && currentPage >= 0) {
            pager.setCurrentItem(currentPage + 1, true);
        } else if (currentPage == 3) {
            // if user is on permission fragment (because next button is disabled), ask to enable
            // permissions or skip all of them
            if (permissionFragment.hasAllPermissions() || permissionDialogShown) {
                setMaxPage(-1);
                pager.setCurrentItem(currentPage + 1, true);
            } else {
                // Keeps a second dialog from being created while one is still showing.
                if (permissionDialog == null || !permissionDialog.isShowing()) {
                    showPermissionDialog();
                    // show ask to enable one time
                    permissionDialogShown = true;
                }
            }
        }
    }

    /**
     * Creates a new {@link Intent} to show the QSG.
     * @return an intent to start the QSG from within the current activity
     */
    private Intent createQsgIntent() {
        Intent qsgIntent;
        // Copying the current intent carries its action, data and extras over to the QSG; only the
        // target class changes.
        if (getIntent() != null) {
            // keep the information of the current intent
            qsgIntent = new Intent(getIntent());
            qsgIntent.setClass(this, QsgActivity.class);
        } else {
            qsgIntent = new Intent(this, QsgActivity.class);
        }
        return qsgIntent;
    }

    @Override
    public void onPermissionsChanged(boolean enabled) {
        // Losing permissions after the permission page was unlocked, or after all pages are open,
        // limits navigation to page 2 and leaves crumbs 1 and 2 selected.
        if (!enabled && (maxPage >= 3 || maxPage == -1)) {
            // limit navigation up to the region page
            setMaxPage(2);
            updateBreadCrumbs(1, true);
            updateBreadCrumbs(2, false);
        } else {
            // A supported region stops at the permission page; an unsupported region opens every
            // page.
            if (isRegionSupported()) {
                // allow navigation up to the permission page
                setMaxPage(3);
            } else {
                // allow all pages
                setMaxPage(-1);
            }
        }

        updateNavigationBar();
    }

    @Override
    public void setRegion(String region) {
        this.region = region;

        // The region is passed to CloudClient even when null or empty. Only a non-empty value
        // refreshes the fragments and changes the page limit.
        CloudClient.getInstance((Context) this).setRegion(region);

        if (this.region != null && !this.region.isEmpty()) {
            if (regionFragment != null && regionFragment.isAdded()) {
                updateBreadCrumbs(1, true);
                regionFragment.refresh();
            }

            if (permissionFragment != null && permissionFragment.isAdded()) {
                permissionFragment.refresh();
            }

            // This always resets the limit to page 2, even if later pages were already open, so
            // the permission and finish pages must be unlocked again.
            setMaxPage(2);
        }
        updateNavigationBar();
    }

    @Override
    public String getRegion() {
        return region;
    }

    /**
     * Checks if the selected region is supported by the {@link RegionCapabilities}.
     * @return true if the region is supported or no region was selected yet
     * @see #setRegion(String)
     */
    public boolean isRegionSupported() {
        boolean regionSupported;
        // Only null counts as unselected; an empty string still goes to the capability check.
        if (region != null) {
            regionSupported = CapabilityProvider.get(this, RegionCapabilities.class).isRegionSupported(region);
        } else {
            // enable the button as long as no region was selected
            regionSupported = true;
        }
        return regionSupported;
    }

    /**
     * Save all settings
     */
    @Override
    public void saveSettings() {
        AppConfig appConfig = AppConfig.getInstance(this);
        appConfig.setSetupCompleted(true);
        // Relies on permissionFragment being set, meaning page 3 has been instantiated.
        appConfig.setAllPermissionsGranted(permissionFragment.hasAllPermissions());

        CloudClient.getInstance((Context) this).setRegion(region);
    }

    /**
     * Shows a dialog to inform the user what to do to get the permissions.
     */
    private void showPermissionDialog() {
        // Both buttons open every page and move one page forward; only the proceed button first
        // asks for the missing permissions.
        permissionDialog = new ChoiceDialog(this, false,
                R.string.permissionDialogTitle,
                R.string.permissionDialogMessage);
        View.OnClickListener dialogFinish = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                setMaxPage(-1);
                pager.setCurrentItem(currentPage + 1, true);
            }
        };
        View.OnClickListener dialogProceed = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionFragment.requestMissingPermissions();
                permissionDialog.dismiss();
                setMaxPage(-1);
                pager.setCurrentItem(currentPage + 1, true);
            }
        };

        // Button listeners are attached only when the region is supported.
        if (isRegionSupported()) {
            permissionDialog.setButtonListeners(dialogProceed, dialogFinish);
        }
        permissionDialog.show();
    }

    /**
     * Toggles the breadcrumb color to the selected
     * or non selected color.
     * @param current  the pager position, used to find the BreadCrumb which can be modified
     * @param toCurrentStatePage  if true, all breadcrumbs get deselected before the
     *                   breadcrumb of the given position is highlighted
     */
    private void updateBreadCrumbs(int current, boolean toCurrentStatePage) {
        for (BreadCrumb crumb : breadCrumbs) {
            // With toCurrentStatePage false, existing selections stay and only colors are
            // refreshed.
            if (toCurrentStatePage) {
                crumb.deselect();
            }
            crumb.refreshColor();
        }
        // breadcrumbs starts with 1 -> - 1
        if (current >= 1) {
            breadCrumbs[current - 1].select();
        }
    }

    /**
     * Updates the maximum page user can see and triggers
     * an update in the PageAdapter
     * @param maxPage the highest reachable page, or -1 if all pages are reachable
     */
    private void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
        // Notifying makes the pager re-read getCount and getItemPosition, so pages are added or
        // dropped to match the new limit.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the visibility of the navigation bar items.
     * Back button will only be visible if user is not on the first page
     * Title is set on the last page
     * Next button is dimmed on the highest reachable page, except on the permission page
     */
    private void updateNavigationBar() {
        if (currentPage == 0) {
            navigationBar.hideBackButton();
        } else {
            navigationBar.showBackButton();
        }

        if (currentPage == 4) {
            navigationBar.setTitle(getResources().getString(R.string.setupFinishTitle));
        } else {
            navigationBar.setTitle("");
        }
        // maxPage -1 never equals a page index, so the next button is never dimmed once all pages
        // are open.
        if (currentPage == maxPage && currentPage != 3) {
            navigationBar.dim();
        } else {
            navigationBar.resetAlpha();
        }
    }

    /**
     * Adapter to manage the screens of the ViewPager
     */
    private final class PageAdapter extends x {
        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Positions 0 to 4 must match the crumb mapping in onCrumbClick and the page checks in
            // onHomeClick; any other position yields null.
            switch (position) {
                case 0:
                    fragment = new WelcomeFragment();
                    break;
                case 1:
                    fragment = new InfoFragment();
                    break;
                case 2:
                    fragment = new RegionFragment();
                    break;
                case 3:
                    fragment = new PermissionFragment();
                    break;
                case 4:
                    fragment = new FinishFragment();
                    break;
                default:
                    fragment = null;
            }

            return fragment;
        }

        /**
         * Custom instantiateItem method to create viewPager fragments,
         * but store a reference to the fragment to use them directly
         * @param container View to display the fragment items
         * @param position The current viewpager position
         * @return The created or existing fragment item
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            switch (position) {
                case 2:
                    regionFragment = (RegionFragment) object;
                    break;
                case 3:
                    permissionFragment = (PermissionFragment) object;
                    break;
                default:
                    // the other fragments does not influence the Activity
            }
            return object;
        }

        @Override
        public int getItemPosition(Object item) {
            // With maxPage 1 or 2, the fragments past the limit report POSITION_NONE and are
            // removed. At 3 or -1, every fragment keeps its place.
            if ((maxPage == 1 || maxPage == 2) && isPermissionPage(item)) {
                // remove the fragments past the limit
                return POSITION_NONE;
            } else {
                // keep unchanged
                return POSITION_UNCHANGED;
            }
        }

        private boolean isPermissionPage(Object fragment) {
            // This matches the finish fragment too, and the region fragment while maxPage is 1,
            // so the region page stays in place once it is the limit.
            return (maxPage == 1 && fragment instanceof RegionFragment)
                || fragment instanceof FinishFragment
                || fragment instanceof PermissionFragment;
        }

        @Override
        public int getCount() {
            // Example: maxPage 2 gives 3 pages (0 to 2), and -1 gives all 5.
            return maxPage != -1 ? maxPage + 1 : 5;
        }
    }
}
