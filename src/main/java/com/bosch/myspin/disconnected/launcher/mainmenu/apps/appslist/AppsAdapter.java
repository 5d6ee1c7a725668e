/*
 * Shows the installed apps as list rows, switching between all apps, recently installed apps and
 * the installed apps of one chosen category. updateApps and setSelectedCategory fill three private
 * lists, and refreshList copies the one that matches selectedCategory into the footer-managed list
 * of SectionedArrayAdapter. Each row shows a bidi-wrapped title, then either the app's joined
 * category names or its version, plus an icon and a badge for new apps. Before the first app list
 * update has run, the constructor requests one and updateApps may show a loading text, which is
 * replaced once the result arrives or after 30 seconds.
 */
package com.bosch.myspin.disconnected.launcher.mainmenu.apps.appslist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.RegionManager;
import com.bosch.myspin.keyboardlib.AppIcons;
import com.bosch.myspin.keyboardlib.AppItemClickListener;
import android.support.v4.text.BidiFormatter;
import com.bosch.myspin.keyboardlib.LocaleTagUtil;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.AppMetadata;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherController;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.UpdateResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This adapter manages the list which contains all installed apps and the list
 * of apps that were installed recently
 */
class AppsAdapter extends SectionedArrayAdapter<LauncherApp> {

    /**
     * Filled only by updateApps; newApps is the recently installed subset and decides which rows
     * get the badge.
     */
    private final List<LauncherApp> allApps = new ArrayList<>();
    private final List<LauncherApp> newApps = new ArrayList<>();
    /**
     * Holds installed apps of a real category only; it is refilled by updateCategoryApps and
     * ignored while ALL_CATEGORY or NEW_CATEGORY is selected.
     */
    private final List<LauncherApp> filteredApps = new ArrayList<>();

    /**
     * Caches the joined category text per app so the string is not rebuilt on each bind; weak keys
     * let an entry go once its LauncherApp is no longer referenced elsewhere.
     */
    private final WeakHashMap<LauncherApp, String> categoryTextCache = new WeakHashMap<>();
    /**
     * Compared with equals in some places and with == in refreshList; for the two sentinel
     * categories both tests agree, since their anonymous classes do not override equals.
     */
    private AppMetadata selectedCategory = AppsCategoryController.ALL_CATEGORY;
    /**
     * Set to true only on the main thread, after the first update result; the delayed check in
     * updateApps reads it to skip its fallback.
     */
    private boolean appsLoaded;

    AppsAdapter(Context context) {
        // The superclass appends a null footer row, so getCount() is one more than the number of
        // apps.
        super(context, R.layout.apps_list_item, android.support.v4.content.ContextCompat.getColor(context, R.color.SECTION_BACKGROUND));

        // The update result may arrive on another thread, so the preference flag is set there
        // directly and the UI change is posted to the main looper, where updateEmptyText can
        // safely notify the list.
        if (!AppPreferences.getInstance(getContext()).isFirstAppListUpdatePerformed()) {
            RegionManager.getInstance().requestUpdate(false, getContext(), new AppManager.StateListener() {
                @Override
                public void onResult(UpdateResult result) {
                    AppPreferences.getInstance(getContext()).setFirstAppListUpdatePerformed();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            appsLoaded = true;
                            updateEmptyText();
                        }
                    });

                }
            });
        }
    }

    @Override
    protected View createItemView(LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
        // If we don't have a converted view, inflate a new one.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.apps_list_item, parent, false);
        }

        LauncherApp item = getItem(position);

        if (item != null) {
            BidiFormatter textFormatter = BidiFormatter.getInstance();
            // unicodeWrap isolates the title's text direction so left-to-right and right-to-left
            // names lay out correctly inside the row.
            String title = textFormatter.unicodeWrap(LocaleTagUtil.getLocalizedValue(item.getExtras(), item.getPackageName()));

            // Set the title text.
            TextView titleView = (TextView) view.findViewById(R.id.APP_TITLE);
            titleView.setText(title);

            TextView categroyView = (TextView) view.findViewById(R.id.APP_CATEGORIES);

            // In the All and New views the second line lists the app's categories; inside one
            // category that information is redundant, so the version is shown instead.
            if (selectedCategory.equals(AppsCategoryController.ALL_CATEGORY) || selectedCategory.equals(AppsCategoryController.NEW_CATEGORY)) {
                if (!categoryTextCache.containsKey(item)) {
                    StringBuilder categoryString = new StringBuilder();

                    // Example: categories Music and Navigation give "Music, Navigation, ", and the
                    // two trailing characters are then deleted to leave "Music, Navigation"; an
                    // app with no metadata keeps an empty string.
                    for (AppMetadata category : item.getMetadata()) {
                        categoryString.append(LocaleTagUtil.getLocalizedValue(category.getParameters(), category.getId()));
                        categoryString.append(", ");
                    }

                    if (categoryString.length() > 2) {
                        categoryString.deleteCharAt(categoryString.length() - 1);
                        categoryString.deleteCharAt(categoryString.length() - 1);
                    }

                    // The cache stores the plain text; bidi wrapping is applied each time it is
                    // shown.
                    categoryTextCache.put(item, categoryString.toString());

                    categroyView.setText(textFormatter.unicodeWrap(categoryString.toString()));
                } else {
                    categroyView.setText(textFormatter.unicodeWrap(categoryTextCache.get(item)));
                }

            } else {
                categroyView.setText(textFormatter.unicodeWrap(item.getVersion()));
            }

            // Load the app icon and display it.
            ImageView iconView = (ImageView) view.findViewById(R.id.APP_ICON);
            iconView.setImageDrawable(AppIcons.getAppIcon(item, getContext()));

            // The badge visibility is set in both branches because a recycled row may still show
            // the previous app's state.
            if (newApps.contains(item)) {
                view.findViewById(R.id.APP_NEW_BADGE).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.APP_NEW_BADGE).setVisibility(View.GONE);
            }

            // A fresh listener is attached on every bind so a recycled view never launches the app
            // it showed before.
            view.setOnClickListener(new AppItemClickListener(getContext(), item));
        }

        return view;
    }

    /**
     * Select the category whose apps are shown in the list
     *
     * @param category to be selected
     */
    void setSelectedCategory(AppMetadata category) {
        selectedCategory = category;
        // All and New are served from lists that are already held; only a real category needs a
        // new query.
        if (!AppsCategoryController.ALL_CATEGORY.equals(selectedCategory) && !AppsCategoryController.NEW_CATEGORY.equals(selectedCategory)) {
            updateCategoryApps();
        }
        refreshList();
    }

    /**
     * Empties filteredApps, then asks the updater for the apps of the single selected category and
     * keeps the installed ones; with no updater the list stays empty.
     */
    private void updateCategoryApps() {
        filteredApps.clear();
        AppManager updater = RegionManager.getInstance().getUpdater();
        if (updater != null) {
            Set<AppMetadata> selectedCategories = new HashSet<>();
            selectedCategories.add(selectedCategory);

            List<LauncherApp> filtered = new ArrayList<>();

            for (LauncherApp app : updater.getApps(selectedCategories)) {
                // Within a category, only apps that are installed are listed.
                if (app.isInstalled()) {
                    filtered.add(app);
                }
            }

            filteredApps.addAll(filtered);
        }
    }

    /**
     * clear() keeps the footer, and the list chosen here replaces all previous rows before the
     * empty text is recomputed.
     */
    private void refreshList() {
        clear();

        if (selectedCategory == AppsCategoryController.NEW_CATEGORY) {
            addAll(newApps);
        } else if (selectedCategory == AppsCategoryController.ALL_CATEGORY) {
            addAll(allApps);
        } else {
            addAll(filteredApps);
        }

        updateEmptyText();
    }

    private void updateEmptyText() {
        // The empty text is only shown when the list holds
        // nothing but the footer
        if (getCount() > 1) {
            setEmptyText("");
        } else {
            if (selectedCategory.equals(AppsCategoryController.ALL_CATEGORY)) {
                setEmptyText(getContext().getString(R.string.NO_APPS));
            } else {
                // Any category other than All, including New, uses the category-specific message.
                setEmptyText(getContext().getString(R.string.NO_CATEGORY_APPS));
            }
        }
    }

    /**
     * Show the given {@link LauncherApp} objects and the recently installed ones
     */
    void updateApps(Set<LauncherApp> apps, Set<LauncherApp> recentApps) {
        allApps.clear();
        newApps.clear();
        filteredApps.clear();

        allApps.addAll(apps);
        newApps.addAll(recentApps);

        // Refiltering here keeps a selected category in step with the new data, not only with the
        // last selection.
        updateCategoryApps();

        refreshList();

        AppPreferences prefs = AppPreferences.getInstance(getContext());
        // The loading text overwrites the one refreshList just set, and only while the launcher's
        // primary type is enabled, no app row exists and the first update has not completed. If no
        // result has arrived after 30_000 ms, the normal empty text replaces it.
        if (LauncherRegistry.getInstance().getLauncher().getPrimaryType() == LauncherController.AvailabilityState.ENABLED && isEmpty() && !prefs.isFirstAppListUpdatePerformed()) {
            setEmptyText(getContext().getString(R.string.APPS_LOADING));
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!appsLoaded) {
                        updateEmptyText();
                    }
                }
            }, 30_000);
        }
    }

    boolean hasNewApps() {
        return !newApps.isEmpty();
    }
}
