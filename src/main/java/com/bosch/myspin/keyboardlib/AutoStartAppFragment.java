/*
 * Lists the launcher's apps sorted by localized name so the user can pick one app to start
 * automatically. loadApps copies and sorts the updater's apps into apps. onResume rebuilds the
 * adapter rows from that list, snapshots the same order into listedApps, and checks the row of the
 * stored auto-start app, or clears the setting when that app is not listed. A click on the checked
 * row clears the choice, a click on another row stores its app, and either way the page then goes
 * back. Change notifications only reload apps; the rows are rebuilt on the next resume.
 */
package com.bosch.myspin.keyboardlib;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AutoStartAppFragment extends BasePageFragment
        implements AdapterView.OnItemClickListener, AppManager.UpdateListener {

    /**
     * Replaced on every resume that finds apps; onItemClick notifies it after clearing the check
     * marks.
     */
    private ArrayAdapter<AppListAdapter.ListItem> adapter;
    private ListView listView;
    /**
     * Sorted result of loadApps; an update can change it while the rows still show an older list.
     */
    private final ArrayList<LauncherApp> apps = new ArrayList<>();
    /**
     * The apps in the order of the adapter rows currently shown.
     */
    private final ArrayList<LauncherApp> listedApps = new ArrayList<>();
    /**
     * Row of the checked app, or -1 when none is checked; onItemClick compares the clicked
     * position against it to toggle the choice.
     */
    private int selectedIndex = -1;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_settings_list, container, false);

        final SubPageHeaderView headerView = (SubPageHeaderView) view.findViewById(R.id.sub_page_header);
        headerView.setListener(listener);

        final TextView header = view.findViewById(R.id.settings_list_title);
        header.setText(R.string.auto_start_app_title);

        listView = view.findViewById(R.id.settings_list);
        // The empty footer adds one row, so getCount is one more than the number of apps and the
        // footer's position equals listedApps.size().
        listView.addFooterView(new View(getActivity()));

        final TextView description = view.findViewById(R.id.settings_list_description);
        description.setText(getString(R.string.auto_start_app_description));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadApps();

        LauncherApp autoStartApp = null;
        try {
            // On a ConfigException autoStartApp stays null, so no row gets checked and the setting
            // is cleared below.
            autoStartApp = LauncherRegistry.getInstance().getLauncher().getAppSettings().getAutoStartApp();
        } catch (ConfigException e) {
            Log.i("mySpin:AutoStartAppFrag", "onResume(), app auto start is not active.", e);
        }

        // With no apps, any earlier adapter and selection stay as they were.
        if (listView != null && apps.size() > 0) {
            final ArrayList<AppListAdapter.ListItem> listArray = new ArrayList<>();
            int selectedApp = -1;
            for (int i = 0; i < apps.size(); i++) {
                final LauncherApp app = apps.get(i);

                if (autoStartApp != null && app.equals(autoStartApp)) {
                    selectedApp = i;
                }

                final Drawable appIcon = AppIcons.getAppIcon(app, getContext());
                final String appName = LocaleTagUtil
                        .getLocalizedValue(app.getExtras(), app.getPackageName());
                // Two-argument items carry no subtitle, so each row shows only the name and icon.
                listArray.add(new AppListAdapter.ListItem(appName, appIcon));
            }
            adapter = new AppListAdapter(getActivity(), listArray);
            // The snapshot is taken together with the rows, so click positions still map to the
            // right app after onChanged reloads apps.
            listedApps.clear();
            listedApps.addAll(apps);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);

            // Example: with three apps and the stored app at index 1, row 1 is checked; if the
            // stored app is not among them, selectedApp stays -1 and the setting is reset.
            if (selectedApp < 0 || selectedApp >= listView.getCount()) {
                // unset the auto start app if it is not in the list
                try {
                    LauncherRegistry.getInstance().getLauncher().getAppSettings().setAutoStartApp(null);
                } catch (StateException e) {
                    Log.w("AutoStartAppFrag", "Auto start app couldn't be set, because the app is not installed", e);
                } catch (WrappedKeyboardException e) {
                    Log.w("AutoStartAppFrag", "Auto start app couldn't be set, because the region is not set", e);
                } catch (ConfigException e) {
                    Log.w("AutoStartAppFrag", "Auto start app couldn't be set, because the feature is inactive.", e);
                }
                selectedIndex = -1;
            } else {
                listView.setSelection(selectedApp);
                listView.setItemChecked(selectedApp, true);
                selectedIndex = selectedApp;
            }
        }
        try {
            LauncherRegistry.getInstance().getLauncher().getAppManager().addUpdateListener(this);
        } catch (WrappedKeyboardException e) {
            Log.e("mySpin:AutoStartAppFrag", "Region not set, but trying to request apps.", e);
        }
    }

    @Override
    public void onPause() {
        try {
            LauncherRegistry.getInstance().getLauncher().getAppManager().removeUpdateListener(this);
        } catch (WrappedKeyboardException e) {
            Log.e("mySpin:AutoStartAppFrag", "Region not set, but trying to request apps.", e);
        }
        super.onPause();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Ignores the footer row, whose position is listedApps.size(), and any other position
        // outside the snapshot.
        if (position < 0 || position >= listedApps.size()) {
            return;
        }
        try {
            // Tapping the already checked row toggles it off: the check marks are cleared and the
            // stored app is unset.
            if (selectedIndex == position) {
                listView.clearChoices();
                adapter.notifyDataSetChanged();
                selectedIndex = -1;
                LauncherRegistry.getInstance().getLauncher().getAppSettings().setAutoStartApp(null);
            } else {
                selectedIndex = position;
                LauncherApp app = listedApps.get(position);
                LauncherRegistry.getInstance().getLauncher().getAppSettings().setAutoStartApp(app);
            }
        } catch (StateException | WrappedKeyboardException | ConfigException e) {
            Log.e("AutoStartAppFrag", "Auto start app couldn't be set: " + e.getMessage());
        }
        final Handler mHandler = new Handler(Looper.getMainLooper());
        // Going back is posted to the main looper, so it runs after this click handling has
        // finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBackClicked();
            }
        });
    }

    private void loadApps() {
        // When the region manager has no updater, apps keeps its previous contents.
        final AppManager appManager = RegionManager.getInstance().getUpdater();
        if (appManager != null) {
            apps.clear();
            apps.addAll(appManager.getApps());
            Comparator<LauncherApp> comparator = new Comparator<LauncherApp>() {
                @Override
                public int compare(LauncherApp app1, LauncherApp app2) {
                    // Null apps or null localized names compare as equal, so the sort never calls
                    // compareToIgnoreCase on a null.
                    if (app1 == null || app2 == null) {
                        return 0;
                    }
                    String app1Name = LocaleTagUtil
                            .getLocalizedValue(app1.getExtras(), app1.getPackageName());
                    String app2Name = LocaleTagUtil
                            .getLocalizedValue(app2.getExtras(), app2.getPackageName());
                    if (app1Name == null || app2Name == null) {
                        return 0;
                    }
                    // Case-insensitive order: for example "maps" sorts before "Music".
                    return app1Name.compareToIgnoreCase(app2Name);
                }
            };
            Collections.sort(apps, comparator);
        }
    }

    @Override
    public void onChanged(AppManager.ChangeKind updateKind) {
        // Only refreshes apps; the visible rows stay as they are until onResume rebuilds them.
        loadApps();
    }
}
