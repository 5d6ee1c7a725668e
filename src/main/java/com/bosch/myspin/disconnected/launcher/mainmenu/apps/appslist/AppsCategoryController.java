/*
 * Connects a StickyHeader, an OverlayListView and two adapters so that one list alternates between
 * installed apps and the category picker. A header click swaps the adapter, restyles the header
 * and keeps the scroll offset. Picking a category filters the apps adapter and flips back to the
 * apps. refreshApps reads the installed apps, marks those installed in the last 30 days as new and
 * hands both sets to both adapters.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist;

import android.view.View;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.RegionManager;
import com.bosch.myspin.keyboardlib.AppsFragment;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.AppMetadata;
import com.bosch.myspin.launcherlib.LauncherApp;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Creates the UI which holds the list of all installed apps and the list of categories on the flip side.
 * The list of apps can also be filtered by category
 */
@SuppressWarnings("unused")
public class AppsCategoryController implements StickyHeader.OnHeaderClickListener, CategoryAdapter.CategorySelectionListener {

    /**
     * Sentinel categories that are not real app metadata; as equals is not overridden, only these
     * exact instances match them, and their parameters are null.
     */
    static final AppMetadata ALL_CATEGORY = new AppMetadata() {
        @Override
        public String getId() {
            return "all";
        }

        @Override
        public Map<String, String> getParameters() {
            return null;
        }
    };

    static final AppMetadata NEW_CATEGORY = new AppMetadata() {
        @Override
        public String getId() {
            return "new";
        }

        @Override
        public Map<String, String> getParameters() {
            return null;
        }
    };

    /**
     * Starts true because the constructor attaches appsAdapter first.
     */
    private boolean showingAppList = true;
    private AppMetadata selectedCategory = ALL_CATEGORY;
    private StickyHeader header;
    private OverlayListView listView;
    private HostListener hostListener;

    private AppsAdapter appsAdapter;
    private CategoryAdapter categoryAdapter;

    public AppsCategoryController(AppsFragment hostFragment, StickyHeader stickyHeader, OverlayListView preparedListView) {
        header = stickyHeader;
        header.setOnHeaderClickListener(this);

        listView = preparedListView;
        hostListener = hostFragment;

        appsAdapter = new AppsAdapter(hostFragment.getActivity());
        categoryAdapter = new CategoryAdapter(hostFragment.getActivity());
        categoryAdapter.setCategorySelectionListener(this);

        listView.setAdapter(appsAdapter);
    }

    @Override
    public void onHeaderClick() {
        // The first child's top, minus the top padding, is saved before the swap and restored
        // after it; a child at top 40 with padding 16 is put back 24 pixels down.
        View v = listView.getChildAt(0);
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int topPosition = (v == null) ? 0 : v.getTop() - listView.getPaddingTop();
        showingAppList = !showingAppList;

        if (showingAppList) {
            header.showDefaultState();
            listView.setAdapter(appsAdapter);
        } else if (!showingAppList) {
            header.showFilteredState();
            listView.setAdapter(categoryAdapter);
        }

        updateHeader();
        listView.setSelectionFromTop(firstVisiblePosition, topPosition);
    }

    /**
     * getCategoryName reads the map that CategoryAdapter.updateCounts fills, so refreshApps must
     * have run before the apps list is shown with a category title.
     */
    private void updateHeader() {
        if (selectedCategory != null) {
            if (showingAppList) {
                header.setTitle(categoryAdapter.getCategoryName(selectedCategory));
                header.setSubtitle(R.string.FILTERED_BY_CATEGORY);
                hostListener.onVisibilityChanged(true);
            } else {
                header.setTitle("");
                header.setSubtitle(R.string.CHOOSE_CATEGORY);
                hostListener.onVisibilityChanged(false);
            }
        } else {
            header.setTitle("");
            header.setSubtitle(R.string.CHOOSE_CATEGORY);
            hostListener.onVisibilityChanged(false);
        }
    }

    public boolean hasNewApps() {
        return appsAdapter.hasNewApps();
    }

    @Override
    public void onCategorySelected(AppMetadata category) {
        selectedCategory = category;
        // The apps adapter is filtered first, then onHeaderClick flips from the category list back
        // to the filtered apps.
        appsAdapter.setSelectedCategory(selectedCategory);
        onHeaderClick();
    }

    /**
     * Update app list
     */
    public void refreshApps() {
        AppManager updater = RegionManager.getInstance().getUpdater();
        if (updater != null) {
            // LinkedHashSet keeps the updater's order and drops duplicate apps.
            Set<LauncherApp> allApps = new LinkedHashSet<>();
            Set<LauncherApp> newApps = new LinkedHashSet<>();
            allApps.addAll(updater.getInstalledApps());

            // apps installed within the last 30 days count as new
            long minLastUpdate = System.currentTimeMillis() - (1000L * 60 * 60 * 24 * 30);
            for (LauncherApp app : allApps) {
                if (app.getInstallTime() > minLastUpdate) {
                    newApps.add(app);
                }
            }

            appsAdapter.updateApps(allApps, newApps);
            // Both adapters get the same two sets, so the category counts match the apps list.
            categoryAdapter.updateCounts(allApps, newApps);
        }
    }
}
