/*
 * Fills a SidebarGridLayout with icons of recently started apps, reading the recent list from its
 * end so the last entry fills the first cell. Cells left over get placeholder images. The grid
 * size comes from XML attributes read in onInflate, is applied when onCreateView builds the grid,
 * and the grid is rebuilt on every onStart. An entry whose app is missing or not installed is
 * removed from the stored recent list, but only when the full app list loaded. Tapping an icon
 * launches its app through LauncherRegistry once a HomeScreenCallbacks host is attached.
 */
package com.bosch.myspin.homescreen.sidebar;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bosch.myspin.homescreen.HomeScreenCallbacks;
import com.bosch.myspin.keyboardlib.AppIcons;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.UiPreferences;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link Fragment} that shows Recent Apps in the sidebar
 */
@Keep
public class SidebarRecentAppsFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Assigned in onAttach only when the context implements HomeScreenCallbacks; onClick uses it
     * solely as a condition for launching.
     */
    private HomeScreenCallbacks sidebarHost;

    private SidebarGridLayout gridLayout;
    /**
     * These stay 0 unless onInflate reads them from XML, and they are copied into the grid in
     * onCreateView.
     */
    private int rowCount;
    private int columnCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new grid is built on each view creation, so the counts from onInflate, which runs
        // before this for fragments declared in XML, must already be set.
        gridLayout = new SidebarGridLayout(getActivity());
        
        gridLayout.setRows(rowCount);
        gridLayout.setColumns(columnCount);
        
        return gridLayout;
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SidebarRecentAppsFragment);
            // Defaults are 2 rows and 1 column, giving two cells.
            rowCount = ta.getInt(R.styleable.SidebarRecentAppsFragment_rows, 2);
            columnCount = ta.getInt(R.styleable.SidebarRecentAppsFragment_columns, 1);

            ta.recycle();
        }
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // On API 23 and above the platform calls the Context overload, and its super call reaches
        // this method too. Returning here keeps the attributes from being read twice. Below 23
        // only this overload is invoked.
        if (Build.VERSION.SDK_INT >= 23) {
            return;
        }

        if (null != attrs) {
            TypedArray ta = activity.obtainStyledAttributes(attrs, R.styleable.SidebarRecentAppsFragment);
            rowCount = ta.getInt(R.styleable.SidebarRecentAppsFragment_rows, 2);
            columnCount = ta.getInt(R.styleable.SidebarRecentAppsFragment_columns, 1);

            ta.recycle();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeScreenCallbacks) {
            sidebarHost = (HomeScreenCallbacks) context;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same split as in onInflate: on API 23 and above the Context overload has already
        // assigned the host.
        if (Build.VERSION.SDK_INT >= 23) {
            return;
        }

        if (activity instanceof HomeScreenCallbacks) {
            sidebarHost = (HomeScreenCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The grid is rebuilt on every start, so recent-list changes made while the fragment was
        // stopped show up.
        populateApps();
    }

    private void populateApps() {
        // Earlier icons are cleared so repeated onStart calls do not stack children beyond the
        // grid's cells.
        gridLayout.removeAllViews();
        gridLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.sidebar_background));

        UiPreferences uiPreferences = UiPreferences.getInstance(getActivity());
        List<String> sortedPackages = uiPreferences.getRecentlyStartedApps();

        int appCount = sortedPackages.size();
        // The number of cells, e.g. 2 rows × 1 column = 2; no more icons or placeholders than this
        // are added.
        int maxAppCount = gridLayout.getRows() * gridLayout.getColumns();

        // Keyed by getTitle() but looked up with the strings from the recent list, so both must
        // hold the same values for an icon to appear.
        Map<String, LauncherApp> allInstalledApps = new HashMap<String, LauncherApp>();
        // Stays false when loading fails, which keeps the recent list from being pruned just
        // because the app map is empty.
        boolean appsLoaded = false;
        try {
            List<LauncherApp> allAppList = LauncherRegistry.getInstance().getLauncher().getAppManager().getApps();
            for (LauncherApp launcherApp : allAppList) {
                allInstalledApps.put(launcherApp.getTitle(), launcherApp);
            }
            appsLoaded = true;
        } catch (WrappedKeyboardException e) {
            Log.e("MS-UI:SidebarRecents", "Apps could not be get: " + e.getMessage());
        }

        int addedAppCount = 0;
        for (int i = 0; i < appCount; i++) {
            // i counts entries examined, not icons added. For example, with 2 cells and an
            // uninstalled newest entry, only the second entry can yield an icon and the other cell
            // gets a placeholder.
            if (i >= maxAppCount) {
                // can break up here, because as the apps would be placed in order (1,2,3...)
                // if we exceed the maximum number of placeable apps, we do not need to add
                // any more applications
                break;
            }

            // Walks from the end: with 5 entries, i = 0 reads index 4 and i = 1 reads index 3.
            String packageName = sortedPackages.get(appCount - 1 - i);

            LauncherApp app = allInstalledApps.get(packageName);

            // if the app is known and available, add the icon; if not, remove the app from the
            // list of recent apps, provided the app list could be loaded
            if (null != app && app.isInstalled()) {
                ImageView appIcon = new ImageView(getActivity());
                int padding = (int) getResources().getDimension(R.dimen.sidebar_icon_padding);
                appIcon.setPadding(padding, padding, padding, padding);
                appIcon.setImageDrawable(AppIcons.getAppIcon(app, getActivity()));
                // onClick reads the app back from this tag.
                appIcon.setTag(app);
                appIcon.setOnClickListener(this);
                appIcon.setFocusable(false);

                gridLayout.addView(appIcon);
                addedAppCount++;
            } else {
                // remove app from recent list
                if (appsLoaded) {
                    uiPreferences.removeRecentlyStartedApp(packageName);
                }
            }
        }

        // add the rest of the cells with a placeholder image
        for (; addedAppCount < maxAppCount; addedAppCount++) {

            // Placeholders fill from addedAppCount up to maxAppCount, e.g. 2 cells with 1 icon add
            // exactly one placeholder.
            ImageView placeholder = new ImageView(getActivity());
            placeholder.setBackground(
                    ContextCompat.getDrawable(getActivity(), R.drawable.sidebar_placeholder_background));

            // Only when no icon was added at all does the first placeholder carry the faded icon;
            // every other placeholder shows just its background.
            if (addedAppCount == 0) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(),
                        R.drawable.sidebar_placeholder_icon);
                drawable.setAlpha(76); // 30% of 255

                placeholder.setImageDrawable(drawable);
            }

            gridLayout.addView(placeholder);
        }
    }

    @Override
    public void onClick(View v) {
        // Launching needs both a LauncherApp tag, which placeholders lack, and an attached host,
        // though the launch itself goes through LauncherRegistry rather than the host.
        if ((v.getTag() instanceof LauncherApp) && sidebarHost != null) {
            // inform the homescreen that the user *wants* to start this app; it will launch it
            // eventually
            LauncherApp app = (LauncherApp) v.getTag();
            LauncherRegistry.getInstance().getLauncher().launchApp(app);
        }
    }

}
