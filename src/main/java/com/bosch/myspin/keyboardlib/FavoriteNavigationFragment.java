/*
 * Shows the navigation apps the user can choose from and stores the chosen one as the navigation
 * app. loadFavorites puts the embedded navigation app first when it is installed, followed by the
 * updater's available apps. reloadList turns that list into adapter rows in the same order, so a
 * row position is also an index into favorites. The stored navigation app's row is checked; when
 * none matches, the first row is checked and saved, and an empty list makes the activity go back.
 * While resumed, the fragment listens for app changes and rebuilds favorites and rows on each one;
 * a click saves the app and closes the page.
 */
package com.bosch.myspin.keyboardlib;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.RegionManager;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.SubPageHeaderView;
import com.bosch.myspin.keyboardlib.AppListAdapter.ListItem;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import java.util.ArrayList;
import java.util.Iterator;

public class FavoriteNavigationFragment extends BasePageFragment
        implements AdapterView.OnItemClickListener, AppManager.UpdateListener {

    private ListView listView;
    /**
     * Its order defines the row positions; index 0 is the embedded app whenever that app is
     * installed.
     */
    private final ArrayList<LauncherApp> favorites = new ArrayList<>();
    /**
     * After one successful build, reloadList does nothing until onChanged or a new view sets this back to true,
     * so a plain resume reuses the existing rows.
     */
    private boolean needsReload = true;

    @Override
    public void onResume() {
        super.onResume();
        try {
            LauncherRegistry.getInstance().getLauncher().getAppManager().addUpdateListener(this);
        } catch (WrappedKeyboardException e) {
            Log.e("mySpin:Fav.Nav.Frag", "Region not set, but trying to request apps.", e);
        }
        reloadList();
    }

    @Override
    public void onPause() {
        try {
            LauncherRegistry.getInstance().getLauncher().getAppManager().removeUpdateListener(this);
        } catch (WrappedKeyboardException e) {
            Log.e("mySpin:Fav.Nav.Frag", "Region not set, but trying to request apps.", e);
        }
        super.onPause();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_settings_list, container, false);

        SubPageHeaderView headerView = (SubPageHeaderView) view.findViewById(R.id.sub_page_header);
        headerView.setListener(listener);
        headerView.setTitle(getString(R.string.favorite_navigation_title));

        listView = (ListView) view.findViewById(R.id.settings_list);
        // The listener is set once here; later rebuilds replace only the adapter.
        listView.setOnItemClickListener(this);

        final TextView description = view.findViewById(R.id.settings_list_description);
        description.setText(getString(R.string.favorite_navigation_description));

        loadFavorites();
        // Set so that each new view gets its rows built, even after an earlier view had already
        // cleared the flag.
        needsReload = true;
        reloadList();

        return view;
    }

    private void reloadList() {
        try {
            int selectedIndex = -1;
            // Before the fragment is resumed, as in onCreateView, nothing is built and needsReload
            // stays true, so onResume builds the rows instead.
            if (listView != null && needsReload && isResumed()) {
                // reloadList can run many times on the same list view, so the empty footer is
                // added only once.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(new View(getActivity()));
                }
                final ArrayList<ListItem> listArray = new ArrayList<>();
                if (favorites.size() > 0) {
                    final LauncherApp embeddedNavApp =
                            LauncherRegistry.getInstance().getLauncher().getAppManager().getSelectedApp();
                    final LauncherApp autoStartNavApp =
                            LauncherRegistry.getInstance().getLauncher().getAppSettings().getNavigationApp();
                    final Iterator<LauncherApp> iterator = favorites.iterator();
                    int currentIndex = -1;
                    while (iterator.hasNext()) {
                        final LauncherApp app = iterator.next();
                        currentIndex++;
                        // Example: with favorites [embedded, A, B] and B stored as navigation app,
                        // selectedIndex becomes 2.
                        if (app.equals(autoStartNavApp)) {
                            selectedIndex = currentIndex;
                        }
                        Drawable appIcon;
                        String appName;
                        // embeddedNavApp is the receiver here, so getSelectedApp must
                        // return non-null.
                        if (embeddedNavApp.equals(app)) {
                            // embedded navi
                            appIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_embedded_navigation);
                            appName = getResources().getString(R.string.embedded_navigation_title);
                            final String appPackage = getResources().getString(R.string.embedded_navigation_subtitle);
                            // Three-argument item with a subtitle, so the adapter shows a subtitle
                            // line for this row only.
                            listArray.add(new ListItem(appName, appPackage, appIcon));
                        } else {
                            // other apps
                            appName = LocaleTagUtil
                                    .getLocalizedValue(app.getExtras(), app.getPackageName());
                            appIcon = AppIcons.getAppIcon(app, getContext());
                            listArray.add(new ListItem(appName, appIcon));
                        }
                    }
                }
                ArrayAdapter<ListItem> adapter = new AppListAdapter(getActivity(), listArray);
                // Empty favorites leave nothing to choose, so the page is left through the
                // activity's back action unless the activity is already finishing.
                if (adapter.isEmpty()) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.onBackPressed();
                    }
                } else {
                    listView.setAdapter(adapter);
                    // getCount includes the footer. When no stored app matched, row 0 is checked
                    // and also saved as the navigation app.
                    if (selectedIndex < 0 || selectedIndex >= listView.getCount()) {
                        // if no valid app is selected in the options, select the first one
                        selectedIndex = 0;
                        listView.setSelection(selectedIndex);
                        listView.setItemChecked(selectedIndex, true);
                        setNavigationApp(selectedIndex);
                    } else {
                        listView.setSelection(selectedIndex);
                        listView.setItemChecked(selectedIndex, true);
                    }
                }
                // Reached only when nothing threw; a WrappedKeyboardException leaves the flag
                // true, so the next call tries again.
                needsReload = false;
            }
        } catch (WrappedKeyboardException e) {
            Log.e("mySpin:Fav.Nav.Frag", "Can't get embedded navigation app", e);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // A footer click has position favorites.size() and is ignored by setNavigationApp, but the
        // page still closes.
        setNavigationApp(position);
        listener.onBackClicked();
    }

    private void setNavigationApp(final int position) {
        // Positions map straight onto favorites because the rows are built in its order; the range
        // check drops the footer and stale positions.
        if (position >= 0 && position < favorites.size()) {
            try {
                LauncherRegistry.getInstance().getLauncher().getAppSettings().setNavigationApp(favorites.get(position));
            } catch (StateException | WrappedKeyboardException | LoadException | IoException e) {
                Log.e("FavNavFrag", "Navigation App could not be set: " + e.getMessage());
            }
        }
    }

    @Override
    public void onChanged(final AppManager.ChangeKind updateKind) {
        loadFavorites();
        // Forces a rebuild even if the rows were already built; reloadList still skips it while
        // the fragment is not resumed.
        needsReload = true;
        reloadList();
    }

    private void loadFavorites() {
        favorites.clear();
        try {
            final LauncherApp embeddedApp =
                    LauncherRegistry.getInstance().getLauncher().getAppManager().getSelectedApp();
            // A region error skips only the embedded app; the available apps below are still
            // added.
            if (embeddedApp.isInstalled()) {
                favorites.add(LauncherRegistry.getInstance().getLauncher().getAppManager().getSelectedApp());
            }
        } catch (WrappedKeyboardException e) {
            Log.e("FavoriteNavigationFrag", "Embedded Navigation App can't be added, because no Region is currently set");
        }

        final AppManager appManager = RegionManager.getInstance().getUpdater();
        if (appManager != null) {
            // Nothing is added when the region manager has no updater, which leaves only the
            // embedded app, if it was added.
            favorites.addAll(appManager.getAvailableApps());
        }
    }

}
