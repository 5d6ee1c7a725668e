/*
 * Fills a SidebarGrid with icons of recently used apps, most recent first, and pads any leftover
 * cells with empty-slot placeholders. Grid size comes from the RECENT_APPS column and row
 * attributes at inflation time. On attach the fragment registers with AppsProvider to keep a
 * package-name lookup of known apps. On every start it rebuilds the grid from AppConfig's recent
 * list against that lookup. Clicking an icon hands its AppItem to the attaching activity if that
 * activity implements AppLauncher.
 */
package com.bosch.myspin.launcherapp.commonlib.launcher.connected.sidebar;

import com.bosch.myspin.launcherapp.R;

import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bosch.myspin.common.AppConfig;
import com.bosch.myspin.launcherapp.commonlib.cloud.AppsProvider;
import com.bosch.myspin.launcherapp.commonlib.launcher.connected.AppLauncher;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import unnamed.AppItem;
import unnamed.AppsChangeListener;
import unnamed.ResourceUtils;

public class SidebarRecentAppsFragment extends Fragment implements View.OnClickListener, AppsChangeListener {
    /**
     * Replaced wholesale on each provider update; populate reads it to turn recent package names
     * into AppItems.
     */
    private final Map<String, AppItem> appsByPackage = new HashMap<String, AppItem>();

    /**
     * Set by onInflate from XML attributes, which default to 2 columns and 1 row there.
     */
    private int columns;
    private int rows;

    private AppLauncher listener;
    private SidebarGrid grid;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        grid = new SidebarGrid(getActivity());
        grid.setColumns(columns);
        grid.setRows(rows);
        return grid;
    }

    @Override
    public void onInflate(final Context context, final AttributeSet attrs, final Bundle state) {
        super.onInflate(context, attrs, state);
        if (attrs == null) {
          return;
        }
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RECENT_APPS_ATTRS);
        columns = attributes.getInt(R.styleable.RECENT_APPS_COLUMNS, 2);
        rows = attributes.getInt(R.styleable.RECENT_APPS_ROWS, 1);
        attributes.recycle();
    }

    @Override
    public void onInflate(final android.app.Activity activity, final AttributeSet attrs, final Bundle state) {
        super.onInflate(activity, attrs, state);
        // The SDK check limits this Activity overload to releases before M; from M on the Context
        // overload reads the same attributes, so they are parsed only once.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (attrs == null) {
                return;
            }
            final TypedArray attributes = activity.obtainStyledAttributes(attrs, R.styleable.RECENT_APPS_ATTRS);
            columns = attributes.getInt(R.styleable.RECENT_APPS_COLUMNS, 2);
            rows = attributes.getInt(R.styleable.RECENT_APPS_ROWS, 1);
            attributes.recycle();
        }
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        if (activity instanceof AppLauncher) {
            listener = (AppLauncher) activity;
        }
        // This registration is paired with the removal in onDetach.
        AppsProvider.getInstance(activity).addListener(this);
    }

    @Override
    public void onAttach(final android.app.Activity activity) {
        super.onAttach(activity);
        // Same split as onInflate: below M only this overload sets the launcher and registers the
        // listener.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (activity instanceof AppLauncher) {
                listener = (AppLauncher) activity;
            }
            AppsProvider.getInstance((Context) activity).addListener(this);
        }
    }

    @Override
    public void onDetach() {
        // Unregisters before super.onDetach, while getActivity still returns the host.
        AppsProvider.getInstance((Context) getActivity()).removeListener(this);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        populate();
    }

    @Override
    public void onAppsChanged(final LinkedHashSet<AppItem> apps) {
        // Only refreshes the lookup and does not redraw the grid, so changes show up at the next
        // onStart.
        appsByPackage.clear();
        for (final AppItem app : apps) {
            appsByPackage.put(app.getPackageName(), app);
        }
    }

    private void populate() {
        grid.removeAllViews();
        grid.setBackgroundColor(ResourceUtils.getColor(getActivity(), R.color.SIDEBAR_BACKGROUND));

        final AppConfig appConfig = AppConfig.getInstance(getActivity());
        final List<String> recentPackages = appConfig.getRecentApps();
        final int packageCount = recentPackages.size();
        // Total slots; the defaults of 2 columns by 1 row give 2.
        final int items = grid.getColumns()*grid.getRows();
        int index = 0;
        // The loop stops at whichever is smaller, the recent list or the slot count. A dropped
        // entry still uses one iteration, so with 2 slots and a newest entry that is no longer
        // installed, only the next entry can fill a slot.
        for (int count = 0; count < packageCount && count < items; count++) {
            // reverse order so that most recent one is first
            String packageInfo = recentPackages.get(packageCount-1-count);
            AppItem app = appsByPackage.get(packageInfo);
            if (app != null && app.isInstalled()) {
                // add app to view
                final ImageView icon = new ImageView(getActivity());
                final int padding = (int) getResources().getDimension(R.dimen.ICON_PADDING);
                icon.setPadding(padding, padding, padding, padding);
                Drawable iconImage = app.getIcon();
                icon.setImageDrawable(iconImage);
                icon.setTag(app);
                icon.setOnClickListener(this);
                grid.addView(icon);
                ++index;
            } else {
                // An entry unknown to the provider or no longer installed is removed from the
                // stored recent list and gets no icon.
                appConfig.removeRecentApp(packageInfo);
            }
        }

        // index counts only the app icons that were added, so this loop fills every remaining slot
        // with a placeholder.
        for (; index < items; index++) {
            final ImageView icon = new ImageView(getActivity());
            icon.setBackground(getResources().getDrawable(R.drawable.empty_slot));
            // index is 0 here only when no app icon was added, so the plus icon appears just on an
            // entirely empty grid, in its first slot.
            if (index == 0) {
                Drawable plusSigh = ResourceUtils.getDrawable(getActivity(), R.drawable.empty_slot_icon);
                // An alpha of 76 out of 255 draws the icon at roughly 30 percent opacity.
                plusSigh.setAlpha(76);
                icon.setImageDrawable(plusSigh);
            }
            grid.addView(icon);
        }
    }

    @Override
    public void onClick(final View v) {
        // Placeholders carry no tag and no click listener, so only app icons reach the launcher.
        if (v.getTag() instanceof AppItem) {
            // open application
            if (listener != null) {
                listener.launchApp((AppItem) v.getTag());
            }
        }
    }
}
