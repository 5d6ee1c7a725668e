package com.bosch.myspin.disconnected.launcher.guide.setup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.ActivityHelper;
import com.bosch.myspin.disconnected.launcher.DisconnectedMySpinServiceControlActivity;
import com.bosch.myspin.disconnected.launcher.RegionManager;
import com.bosch.myspin.disconnected.launcher.guide.BreadCrumb;
import com.bosch.myspin.disconnected.launcher.guide.NavigationBar;
import com.bosch.myspin.disconnected.launcher.guide.qsg.QsgActivity;
import com.bosch.myspin.keyboardlib.DialogCreator;
import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.Region;

/**
 * Activity that contains the whole content of the initial setup, including the
 * pager and all fragments that compose the views on each page.
 */
@SuppressWarnings("PMD")
public final class InitialSetupActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener, BreadCrumb.BreadCrumbListener, NavigationBar.NavigationBarListener,
        InitialSetupCallback {

    /** The view pager element. */
    private ViewPager pager;
    /** The pager adapter to create pages in the pager. */

    private PagerAdapter pagerAdapter;
    /**
     * Array of breadcrumbs.
     */
    private BreadCrumb[] breadCrumbs;
    /** Navigation Bar fragment class instance. */
    private NavigationBar navigationBar;
    /** EULA setup fragment instance. */
    private EulaSetupFragment eulaFragment;
    /** Data privacy setup fragment instance. */
    private PrivacySetupFragment privacyFragment;
    /** View to shade the background with gradient, when the setup starts. */
    private View overlayView;
    /** ViewGroup to embrace all elements placed over the background. */
    private ViewGroup overlayGroup;

    /** The current number of available pages. */
    private int pageLimit = 1;
    /** The current page. */
    private int currentPage;
    /** The currently selected region. */
    private Region region;

    /**
     * Kept so a repeated press on the privacy page does not stack a second skip dialog. Once
     * setupDialogShown is true, the next press on that page continues without consent.
     */
    private DialogCreator dialog;
    private boolean setupDialogShown;

    /**
     * Set once in onCreate when the layout is right to left. It flips the sign of the overlay
     * translations in onPageScrolled.
     */
    private boolean rightToLeft;

    @Override
    protected void onCreate(final Bundle savedState) {
        // The state is restored below, so none is passed to the super class
        super.onCreate(null);

        setContentView(R.layout.activity_initial_setup);

        pager = (ViewPager) findViewById(R.id.setupPager);
        pagerAdapter = new SetupPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        pager.setOffscreenPageLimit(4);
        pager.setPageMargin((int) (getResources().getDimension(R.dimen.setupPageMargin)));

        overlayGroup = (ViewGroup) findViewById(R.id.setupOverlayGroup);
        overlayGroup.setVisibility(View.INVISIBLE);
        overlayView = findViewById(R.id.setupOverlayView);
        overlayView.setVisibility(View.VISIBLE);

        // Crumb i belongs to page i + 1, and the intro page 0 has none. This order must match
        // onBreadCrumbClick and updateBreadCrumbs.
        breadCrumbs = new BreadCrumb[4];
        breadCrumbs[0] = (BreadCrumb) findViewById(R.id.breadCrumbRegion);
        breadCrumbs[1] = (BreadCrumb) findViewById(R.id.breadCrumbEula);
        breadCrumbs[2] = (BreadCrumb) findViewById(R.id.breadCrumbPrivacy);
        breadCrumbs[3] = (BreadCrumb) findViewById(R.id.breadCrumbPermissions);

        for (BreadCrumb breadCrumb : breadCrumbs) {
            breadCrumb.setListener(this);
        }

        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setListener(this);

        // Apply the background color of the first page
        ActivityHelper.applyBackgroundColor(this, R.color.introColor);
        // Without a saved region the page limit stays 1, so only the intro and region pages exist.
        // With one, onRegionSelected persists it again and raises the limit to 2.
        if (savedState != null) {
            /**
             * If the setup was already started, get the last stored region.
             * This restores the page limit via
             * {@link #onRegionSelected(Region)}.
             */
            final Region savedRegion = (Region) savedState.getParcelable("REGION");
            if (savedRegion != null) {
                onRegionSelected(savedRegion);
            }
        }

        /**
         * For right to left layout, the whole view pager will be rotated to get the layout
         * managed automatically (not only the contents of each page).
         */
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            pager.setRotationY(180);
            rightToLeft = true;
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Stored so buildLaunchIntent and buildQsgIntent read the extras of the latest intent
        // rather than the one that first created the activity.
        setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Only the region is saved; the page limit is rebuilt from it in onCreate. If no region
        // was chosen, null is stored and onCreate skips it.
        outState.putParcelable("REGION", region);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restore instance state is not needed. Restoring the UI state is implemented in onCreate() and directly reliant
     * on the proper internal state handling of non-UI data.
     * @param savedInstanceState   The Bundle containing the activity's previous state, null if this was a fresh start.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    }

    /**
     * Position 0 means the pager sits between the intro page and the region page. The overlay
     * group starts one window width plus the page margin away and follows the finger. With width
     * 1080, margin 20 and offset 540 it sits at 20 + 1080 - 540 = 560.
     */
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        /**
         * Lets the first and second fragments look like if they were only one (make bread crumbs and
         * navigation bar opaque above the region selection screen).
         */
        if (position == 0) {
            /**
             * Don't resume the overlay directly with a fade out effect, but with the last
             * offset for a smoother transition. If this was done inside {@link #onPageSelected(int)}
             * like for bread crumbs, the overlay could flash shortly on one page or show
             * the elements not reoffset to the proper position.
             * Furthermore, the overlay may not be visible if the activity content is paused
             * (should resume immediately with last offset) or if the user skipped the setup
             * (has to be immediately visible).
             */
            overlayGroup.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);
            if (rightToLeft) {
                overlayGroup.setTranslationX(-pager.getPageMargin()
                        - getWindow().getDecorView().getWidth() + positionOffsetPixels);
                overlayView.setTranslationX(positionOffsetPixels);
            } else {
                overlayGroup.setTranslationX(pager.getPageMargin()
                        + getWindow().getDecorView().getWidth() - positionOffsetPixels);
                overlayView.setTranslationX(0 - positionOffsetPixels);
            }
        }

        // When the pager has settled on a page, both translations are cleared. The intro page
        // hides the overlay group; every other page hides the gradient view.
        if (positionOffsetPixels == 0) {
            overlayGroup.setTranslationX(0);
            overlayView.setTranslationX(0);

            if (position == 0) {
                overlayGroup.setVisibility(View.INVISIBLE);
            } else {
                overlayView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPageSelected(final int position) {
        updateBreadCrumbs(position, false);
        // Stored before updateNavigationBar, which reads currentPage.
        currentPage = position;

        updateNavigationBar();

        /** Check when to set the background color back to the one of the first page. */
        if(position == 0) {
            ActivityHelper.applyBackgroundColor(this, R.color.introColor);
        } else {
            ActivityHelper.applyBackgroundColor(this, R.color.setupColor);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int position) {
        // unused
    }

    /**
     * Jumps to the page of the clicked bread crumb (even skipping fragments in between).
     */
    @Override
    public void onCrumbClicked(final BreadCrumb breadCrumb) {
        // Each target is the crumb index plus one. Going back is always allowed. Going forward is
        // allowed only up to pageLimit, or to any page when pageLimit is -1.
        int target = -1;
        if (breadCrumb.getId() == R.id.breadCrumbRegion) {
            target = 1;
        } else if (breadCrumb.getId() == R.id.breadCrumbEula) {
            target = 2;
        } else if (breadCrumb.getId() == R.id.breadCrumbPrivacy) {
            target = 3;
        } else if (breadCrumb.getId() == R.id.breadCrumbPermissions) {
            target = 4;
        }

        if(target != -1) {
            if (target < currentPage) {
                pager.setCurrentItem(target, true);
            }
            if (target > currentPage && (pageLimit == -1 || target <= pageLimit)) {
                pager.setCurrentItem(target, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    @Override
    public void onBackClick() {
        // On the first page there is nothing to go back to, so the activity closes.
        if (currentPage > 0) {
            pager.setCurrentItem(currentPage - 1, true);
        } else {
            // Ensure back button never leads to a white screen of death
            finish();
        }
    }

    @Override
    public void onTitleClick() {
        // Finish the setup on the last page
        if (currentPage == 4) {
            finishSetup();
            if (AppPreferences.getInstance(this).isWlanP2pConnectivityAvailable()) {
                AppPreferences.getInstance(this).setQuickStartGuideFinished(true);
                startActivity(buildLaunchIntent());
            } else {
                startActivity(buildQsgIntent());
            }
            finish();

        } else if (currentPage != pageLimit && currentPage < 4 && currentPage >= 0) {
            pager.setCurrentItem(currentPage + 1, true);
        } else if (currentPage == 3){
            /**
             * If privacy is not given, show warning dialog.
             *
             * If the dialog was already shown once, it is not recreated and the
             * setup continues.
             */
            if (privacyFragment.isPrivacyAccepted() || setupDialogShown) {
                setPageLimit(-1);
                pager.setCurrentItem(currentPage + 1, true);
            } else if (dialog == null || !dialog.isShowing()) {
                showSkipDialog();
                setupDialogShown = true;
            }
        }
    }

    /**
     * Forwards the intent from the extra only if it resolves to an activity that is exported or in
     * this package; otherwise the service control activity starts. The copy drops every URI grant
     * flag, so it carries no URI permission grants from this app.
     */
    private Intent buildLaunchIntent() {
        Intent intent;
        if (getIntent() != null && getIntent().getExtras() != null) {
            Parcelable i = getIntent().getExtras().getParcelable("com.bosch.myspin.INTENT_EXTRA_INTENT_TO_START_AFTER_SETUP");
            if (i instanceof Intent && isLaunchable((Intent) i)) {
                intent = new Intent((Intent) i);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                intent.putExtra("com.bosch.myspin.INTENT_EXTRA_LAUNCH_IN_VEHICLE_MODE", true);
            } else {
                intent = new Intent(this, DisconnectedMySpinServiceControlActivity.class);
            }
        } else {
            intent = new Intent(this, DisconnectedMySpinServiceControlActivity.class);
        }

        return intent;
    }

    /**
     * False when nothing resolves, so an unresolvable intent falls back to the default activity.
     */
    private boolean isLaunchable(final Intent target) {
        final ActivityInfo info = target.resolveActivityInfo(getPackageManager(), 0);
        return info != null && (info.exported || getPackageName().equals(info.packageName));
    }

    /**
     * Copies the current intent, extras included, so QsgActivity receives the same extras this
     * activity got.
     */
    private Intent buildQsgIntent() {
        Intent intent;
        if (getIntent() != null) {
            intent = new Intent(getIntent());
            intent.setClass(this, QsgActivity.class);
        } else {
            intent = new Intent(this, QsgActivity.class);
        }

        return intent;
    }

    /**
     * Shows the first fragment, if EULA was declined (or has not been accepted initially).
     */
    @Override
    public void onEulaAccepted(final boolean accepted) {
        // Declining once the limit is 3 or more, or -1, drops the
        // limit to 2. Both crumb calls together reset every crumb and leave only the EULA crumb
        // active. Otherwise, unless the limit is already -1, the limit becomes 3, or -1 when the
        // device state is not OK, which also skips the privacy gate.
        if (!accepted && (pageLimit >= 3 || pageLimit == -1)) {
            // only restrict page limit if it was beyond 2
            setPageLimit(2);
            updateBreadCrumbs(1, true);
            updateBreadCrumbs(2, false);
        } else if (pageLimit != -1) {
            if (isDeviceStateOk()) {
                setPageLimit(3);
            } else {
                setPageLimit(-1);
            }
        }
        updateNavigationBar();
    }

    /**
     * Opens the web page corresponding to the currently selected region.
     */
    @Override
    public void onRegionSelected(final Region region) {
        // The region is persisted even when null; a null region leaves the page limit unchanged. A
        // new region unchecks the EULA, refreshes the privacy checkbox and drops the limit to 2,
        // so the later pages must be passed again.
        this.region = region;
        // Persist the selected region.
        RegionManager.getInstance().setRegion(this.region, this);

        /**
         * Do not hide the region selection page, if null (case where it should be disallowed
         * if the region selection page was already passed).
         */
        if (this.region != null) {
            /**
             * Reset the EULA agreement and EULA scroll position, when the region changes.
             * Checks if fragment is null or added, to prevent the #resetEula() call from
             * crashing the activity with an NPE.
             */
            if (eulaFragment != null && eulaFragment.isAdded()) {
                updateBreadCrumbs(1, true);
                eulaFragment.resetEula();
            }
            if (privacyFragment != null && privacyFragment.isAdded()) {
                privacyFragment.updatePrivacyCheckbox();
            }
            setPageLimit(2);
        }
        updateNavigationBar();
    }

    @Override
    public Region getRegion() {
        return region;
    }

    /**
     * True when no region is set; otherwise only when the previous launcher state is ENABLED or
     * USER_DISABLED.
     */
    private boolean isDeviceStateOk() {
        boolean result = true;
        if (region != null) {
            LauncherController.AvailabilityState previousType = LauncherRegistry.getInstance().getLauncher().getPreviousType();
            result = previousType == LauncherController.AvailabilityState.ENABLED
                    || previousType == LauncherController.AvailabilityState.USER_DISABLED;
        }
        return result;
    }

    /**
     * Stores the results of the initial setup.
     */
    @Override
    public void finishSetup() {
        // privacyFragment must already be set here; it is assigned in instantiateItem for page 3.
        // The region is persisted once more at the end.
        AppPreferences.getInstance(this).setInitialSetupFinished(true);

        LauncherRegistry.getInstance().getLauncher().getAltType();
        LauncherRegistry.getInstance().getLauncher().getCurrentType();
        if(privacyFragment.isPrivacyAccepted()) {
            LauncherRegistry.getInstance().getLauncher().getRequestedType();
        } else {
            LauncherRegistry.getInstance().getLauncher().getDesiredType();
        }
        RegionManager.getInstance().setRegion(region, this);
    }

    /**
     * Display skip dialog in case the user attempts to skip the setup.
     */
    private void showSkipDialog() {
        // The dialog is created and stored even when the device state is not OK and nothing is
        // shown. The caller still sets setupDialogShown, so the next press continues. Both buttons
        // remove the limit and advance; accepting also checks the privacy box.
        dialog = new DialogCreator(this, false, R.string.skipPrivacyDialogTitle,
                R.string.skipPrivacyDialogText);
        final View.OnClickListener continueListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                setPageLimit(-1);
                pager.setCurrentItem(currentPage + 1, true);
            }
        };
        final View.OnClickListener acceptListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                privacyFragment.acceptPrivacy();
                dialog.dismiss();
                setPageLimit(-1);
                pager.setCurrentItem(currentPage + 1, true);
            }
        };

        if(isDeviceStateOk()) {
            dialog.setButtonListeners(acceptListener, continueListener);
        }
    }

    /**
     * Updates breadcrumbs as selected or deselected.
     * @param position
     *            Position of the current item.
     *            The amount of positions is fixed and constant.
     * @param resetState
     *            True, if the breadcrumbs are reset before.
     */
    private void updateBreadCrumbs(final int position, final boolean resetState) {

        for (BreadCrumb breadCrumb : breadCrumbs) {
            if (resetState) {
                breadCrumb.updateColor();
            }
            breadCrumb.deactivate();
        }
        if(position >= 1) {
            breadCrumbs[position - 1].activate();
        }

    }

    private void setPageLimit(final int pageLimit) {
        // getCount and isPageStale read this field, so it is assigned before the fragment manager
        // and adapter calls below.
        this.pageLimit = pageLimit;
        getSupportFragmentManager().executePendingTransactions();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Reads currentPage and pageLimit, so call it after either changes.
     */
    private void updateNavigationBar() {
        if (currentPage == 0) {
            navigationBar.hideBackButton();
        } else {
            navigationBar.showBackButton();
        }
        if (currentPage == 4) {
            if (AppPreferences.getInstance(this).isWlanP2pConnectivityAvailable()) {
                navigationBar.setTitle(getResources().getString(R.string.startTitle));
            } else {
                navigationBar.setTitle(getResources().getString(R.string.quickStartGuideTitle));
            }
        } else {
            navigationBar.setTitle("");
        }
        // Dim next button if the page limit was reached (except on the privacy page).
        if (currentPage == pageLimit && currentPage != 3) {
            navigationBar.applyDimAlpha();
        } else {
            navigationBar.resetIcons();
        }
    }

    /**
     * The PagerAdapter with override to set fragment invalid when pageLimit changes.
     */
    private final class SetupPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Constructor of the superclass.
         * @param fm   Fragment manager
         */
        SetupPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Page order is fixed: intro, region, EULA, privacy, permissions. Any other position
            // returns null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new SetupIntroFragment();
                    break;
                case 1:
                    fragment = new RegionSelectFragment();
                    break;
                case 2:
                    fragment = new EulaSetupFragment();
                    break;
                case 3:
                    fragment = new PrivacySetupFragment();
                    break;
                case 4:
                    fragment = new PermissionsSetupFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The fragment references are taken from the object the superclass returns, not from
            // getItem, so they point to the instance actually placed in the pager.
            final Object object = super.instantiateItem(container, position);
            switch (position) {
                case 2:
                    eulaFragment = (EulaSetupFragment) object;
                    break;
                case 3:
                    privacyFragment = (PrivacySetupFragment) object;
                    break;
                default:
                    break;
            }
            return object;
        }

        @Override
        public int getItemPosition(final Object object) {
            int position;
            if (isPageStale(object)) {
                // POSITION_NONE makes the ViewPager discard the page and build it again.
                position = PagerAdapter.POSITION_NONE;
            } else {
                position = PagerAdapter.POSITION_UNCHANGED;
            }
            return position;
        }

        private boolean isPageStale(final Object object) {
            boolean isStale = false;
            // With limit 1 the EULA, privacy and permissions pages are stale; with limit 2 only
            // privacy and permissions. Limits 3 and -1 keep every page.
            if (pageLimit == 1 || pageLimit == 2) {
                // Pages behind the restricted page limit are invalidated, so they get recreated.
                if (pageLimit == 1) {
                    isStale = object instanceof EulaSetupFragment;
                }
                isStale |= object instanceof PermissionsSetupFragment;
                isStale |= object instanceof PrivacySetupFragment;
            }
            return isStale;
        }

        @Override
        public int getCount() {
            // A limit of n gives n + 1 pages, so limit 2 gives 3 pages: intro, region and EULA. -1
            // gives all 5.
            return pageLimit != -1 ? pageLimit + 1 : 5;
        }
    }
}
