/*
 * Builds the top-level settings list and routes taps either to sub-pages or to the WLAN P2P
 * toggle. buildItems assembles BaseItem and SwitchItem rows from the launcher registry, the region
 * manager and AppPreferences, and refreshItems swaps them into a SettingsItemAdapter. Preference
 * changes, keyboard-controller changes and app-manager updates all lead into refreshItems, which
 * guards against re-entry and replays one pending request. Preference and keyboard listeners
 * follow onAttach and onDetach, while the app-manager update listener follows onResume and
 * onPause. The class is also its own MenuEntry and returns itself as the fragment to show.
 */
package com.bosch.myspin.disconnected.launcher.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.common.GlobalFunctions;
import com.bosch.myspin.disconnected.launcher.RegionManager;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.MainPageHeaderView;
import com.bosch.myspin.keyboardlib.ControllerAccess;
import com.bosch.myspin.keyboardlib.FavoriteNavigationFragment;
import com.bosch.myspin.keyboardlib.KeyboardController;
import com.bosch.myspin.keyboardlib.LocaleTagUtil;
import com.bosch.myspin.keyboardlib.MenuEntry;
import com.bosch.myspin.keyboardlib.ProviderHolder;
import com.bosch.myspin.keyboardlib.WrappedKeyboardException;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;
import com.bosch.myspin.launcherlib.Region;
import com.bosch.myspin.launcherlib.RegionDetails;
import com.bosch.myspin.wlan.WlanP2pUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MainSettingsFragment extends BasePageFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        AdapterView.OnItemClickListener,
        MenuEntry,
        KeyboardController.Listener,
        AppManager.UpdateListener {

    /**
     * Captured in onAttach; onCreateView uses it for the adapter, which works because the
     * framework attaches a fragment before creating its view.
     */
    private Context context;
    private AppPreferences prefs;
    private ListView listView;
    private SettingsItemAdapter adapter;

    /**
     * Set by onActivityResult and consumed once in onResume, where it triggers a deferred back
     * navigation.
     */
    private boolean needsRefresh;

    /**
     * refreshing is true only while refreshItems rebuilds the adapter; a call arriving in that
     * window sets refreshPending instead, so several overlapping requests collapse into one extra
     * rebuild.
     */
    private boolean refreshing;
    private boolean refreshPending;

    @Override
    public final View onCreateView(final LayoutInflater localInflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(localInflater, container, savedInstanceState);
        View settingsPage = localInflater.inflate(R.layout.fragment_settings, container, false);
        final MainPageHeaderView header = settingsPage.findViewById(R.id.main_page_header);
        // listener is inherited from BasePageFragment; the header's back action and every sub-page
        // opened from here report to it.
        header.setListener(listener);

        listView = settingsPage.findViewById(R.id.list);
        adapter = new SettingsItemAdapter(context, R.layout.item_settings);
        listView.setAdapter(adapter);
        listView.addFooterView(new View(context));
        listView.setOnItemClickListener(this);

        return settingsPage;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
        prefs = AppPreferences.getInstance(this.context);
        // Both listeners registered here are removed in onDetach, so they stay paired with the
        // attach lifecycle.
        prefs.registerListener(this);
        ControllerAccess.getKeyboardController().addListener(this);
    }

    @Override
    public void onDetach() {
        prefs.unregisterListener(this);
        ControllerAccess.getKeyboardController().removeListener(this);
        super.onDetach();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 1567 together with RESULT_OK flags a refresh; any other result,
        // including a cancel, leaves needsRefresh unchanged.
        if (requestCode == 1567 && resultCode == Activity.RESULT_OK) {
            needsRefresh = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so values changed on sub-pages show up when this
        // page returns.
        refreshItems();
        if (needsRefresh) {
            // Posting defers the back navigation until after onResume returns, and the flag is
            // cleared inside the runnable so one flagged result leads to one back action.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    needsRefresh = false;
                    listener.onBackClicked();
                }
            });
        }

        try {
            // The registry call can throw WrappedKeyboardException when no region is set; the
            // failure is only logged and the fragment resumes without app-manager updates.
            LauncherRegistry.getInstance().getLauncher().getAppManager().addUpdateListener(this);
        } catch (WrappedKeyboardException e) {
            Log.e("mySPIN:SettingsFrag", "Region not set, but trying to request apps.", e);
        }
    }

    @Override
    public void onPause() {
        try {
            // Mirrors the registration in onResume; the same exception is logged and the pause
            // continues.
            LauncherRegistry.getInstance().getLauncher().getAppManager().removeUpdateListener(this);
        } catch (WrappedKeyboardException e) {
            Log.e("mySPIN:SettingsFrag", "Region not set, but trying to request apps.", e);
        }

        super.onPause();
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Rows are identified by their visible label, so matching depends on getString returning
        // the same text that buildItems used as the title.
        final BaseItem item = adapter.getItem(position);
        if (item != null) {
            final String label = item.getLabel();
            if (label.equals(getString(R.string.settings_wlan_p2p, getString(R.string.app_name)))) {
                // Reads the checked state the ListView holds for this row; that value is stored in
                // preferences, passed to the keyboard controller, and decides whether auto-start
                // detection is switched on or off.
                final boolean enabled =
                        listView.getCheckedItemPositions().get(position);
                prefs.setWlanP2pAutoStartEnabled(enabled);
                ControllerAccess.getKeyboardController().trySetEnabled(enabled);
                if (enabled) {
                    WlanP2pUtils.enableAutoStartDetection(context);
                } else {
                    WlanP2pUtils.disableAutoStartDetection(context);
                }
            } else if (createFragment(label) != null) {
                listener.showFragment(createFragment(label), true);
            }
        }
    }

    /**
     * Maps a row label back to the sub-page it opens by comparing it with the same localized
     * strings buildItems uses for titles, and returns null for a null or unknown label. The region
     * row opens RegionSettingsFragment, the apps row KeyboardsFragment, the options row
     * OptionsFragment and the contacts row SettingsListFragment.
     */
    private Fragment createFragment(final String label) {
        BasePageFragment fragment = null;
        final String optRegion = getString(R.string.settings_region);
        final String optNavigation = getString(R.string.settings_navigation);
        final String optApps = getString(R.string.settings_apps);
        final String optPermissions = getString(R.string.settings_permissions);
        final String optKeyboard = getString(R.string.settings_options);
        final String optContacts =
                getString(R.string.settings_contacts, getString(R.string.app_name));
        if (label != null) {
            if (label.equals(optRegion)) {
                fragment = new RegionSettingsFragment();
            } else if (label.equals(optNavigation)) {
                fragment = new FavoriteNavigationFragment();
            } else if (label.equals(optApps)) {
                fragment = new KeyboardsFragment();
            } else if (label.equals(optPermissions)) {
                fragment = new PermissionsFragment();
            } else if (label.equals(optKeyboard)) {
                fragment = new OptionsFragment();
            } else if (label.equals(optContacts)) {
                fragment = new SettingsListFragment();
            }
        }
        // The new page receives this fragment's listener, so its header and navigation report to
        // the same host.
        if (fragment != null) {
            fragment.setListener(listener);
        }
        return fragment;
    }

    /**
     * adapter is null until onCreateView runs, so a refresh fired earlier only toggles the flags.
     * Example: if a listener calls refreshItems while buildItems is running, that call only sets
     * refreshPending; when the first pass ends the method recurses once and rebuilds again.
     */
    private void refreshItems() {
        if (!refreshing) {
            refreshing = true;
            if (adapter != null) {
                adapter.clear();
                adapter.addAll(buildItems());
            }
            refreshing = false;
            if (refreshPending) {
                refreshPending = false;
                refreshItems();
            }
        } else {
            refreshPending = true;
        }
    }

    /**
     * Row order is region, navigation, apps, permissions, keyboard options, WLAN P2P, then
     * contacts; each optional row is skipped when its condition fails.
     */
    private ArrayList<BaseItem> buildItems() {
        final ArrayList<BaseItem> items = new ArrayList<>();

        final Region region = LauncherRegistry.getInstance().getLauncher().getRegion();

        // The region row appears only when a region exists and isChinaRegion returns false for it.
        final boolean hasRegionSelection = region != null && !GlobalFunctions.isChinaRegion(region);
        if (hasRegionSelection) {
            final String region_title = getResources().getString(R.string.settings_region);
            final String region_value = region.getDisplayName(null);
            items.add(new BaseItem(region_title, region_value));
        }

        // Navigation
        addNavigationItem(items);

        // Apps
        final String apps_title = getResources().getString(R.string.settings_apps);
        final List<RegionDetails> availableApps = LauncherRegistry.getInstance().getLauncher().getAppSettings().getPreferredKeyboards();
        final String value;
        // The value is the number of preferred keyboards, formatted for the current locale, and an
        // empty list still shows 1. Example: three preferred entries give "3", none give "1".
        if (!availableApps.isEmpty()) {
            value = NumberFormat.getNumberInstance().format(availableApps.size());
        } else {
            value = NumberFormat.getNumberInstance().format(1);
        }
        items.add(new BaseItem(apps_title, value));

        // Permissions
        final String permissions_title = getResources().getString(R.string.settings_permissions);
        items.add(new BaseItem(permissions_title, ""));

        // Keyboard options
        if (ProviderHolder.getProvider().isPhoneSupported() || GlobalFunctions.isNewsFeatureEnabled()) {
            // The options row is added only when phone support or the news feature is on, the same
            // two conditions OptionsFragment uses to offer its toggles.
            final String options_title = getResources().getString(R.string.settings_options);
            items.add(new BaseItem(options_title, ""));
        }

        // WLAN P2P connectivity
        if (prefs.isWlanP2pConnectivityAvailable()) {
            // Shown only when WLAN P2P connectivity is available; the title embeds the app name
            // and is the same string onItemClick compares against.
            final String wlan_p2p_title =
                    getString(R.string.settings_wlan_p2p, getString(R.string.app_name));
            final boolean wlan_p2p_value = prefs.isWlanP2pAutoStartEnabled();
            items.add(new SwitchItem(wlan_p2p_title, wlan_p2p_value));
        }

        // RegionManager may have no updater; in that case no contacts row is added.
        final AppManager updater = RegionManager.getInstance().getUpdater();
        if (updater != null) {
            for (final LauncherApp launcherApp : updater.getFavoriteApps()) {
                // One contacts row is added for each favorite app whose title matches the contacts
                // package name, ignoring case.
                if (launcherApp.getTitle().equalsIgnoreCase("com.bosch.myspin.contacts")) {
                    // Contact
                    final String contact_title =
                            getString(R.string.settings_contacts, getString(R.string.app_name));
                    items.add(new BaseItem(contact_title, ""));
                }
            }
        }

        return items;
    }

    /**
     * Adds the navigation row only when a favorite navigation app is configured. If that app
     * equals the app manager's selected app, the value is the embedded label; otherwise it is what
     * LocaleTagUtil.getLocalizedValue returns for the app's extras and package name. A
     * WrappedKeyboardException drops the row and is logged.
     */
    private void addNavigationItem(final ArrayList<BaseItem> items) {
        try {
            // Get embedded navigation app
            final LauncherApp embeddedApp =
                    LauncherRegistry.getInstance().getLauncher().getAppManager().getSelectedApp();
            // Get new favorite navigation
            final LauncherApp navigationForSaving =
                    LauncherRegistry.getInstance().getLauncher().getAppSettings().getNavigationApp();

            if (navigationForSaving == null) {
                return;
            }

            final String navi_title = getResources().getString(R.string.settings_navigation);
            final String navi_value;
            if (navigationForSaving.equals(embeddedApp)) {
                navi_value = getResources().getString(R.string.settings_navigation_embedded);
            } else {
                navi_value = LocaleTagUtil.getLocalizedValue(navigationForSaving.getExtras(), navigationForSaving.getPackageName());
            }
            items.add(new BaseItem(navi_title, navi_value));
        } catch (final WrappedKeyboardException e) {
            Log.e("mySPIN:SettingsFrag", "Could not get the embedded navigation app or set a new favorite navigation.", e);
        }
    }

    /**
     * As a MenuEntry this fragment supplies itself as the page and returns no intent.
     */
    @Override
    public Fragment createFragment(final Context context) {
        return this;
    }

    @Override
    public Intent createIntent(final Context context) {
        return null;
    }

    @Override
    public int getOrder() {
        // Constant order value for this menu entry; it does not depend on the context.
        return 47806;
    }

    @Override
    public String getTitle(final Context context) {
        return context.getResources().getString(R.string.settings_title);
    }

    @Override
    public boolean hasBadge(final Context context) {
        return false;
    }

    @Override
    public Drawable getIcon(final Context context) {
        return ContextCompat.getDrawable(context, R.drawable.ic_settings);
    }

    /**
     * The change kind is ignored and every update triggers the same full rebuild. AppManager may
     * call from another thread, so the rebuild is posted to the main looper because the adapter
     * backs a ListView, which Android requires to be changed on the main thread; on the main
     * thread it runs inline.
     */
    @Override
    public void onChanged(final AppManager.ChangeKind kind) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                refreshItems();
            }
        };
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Plain row model: a label that also identifies the row for click handling, and a display
     * value that may be empty.
     */
    static class BaseItem {

        private final String label;
        private final String value;

        BaseItem(final String label, final String value) {
            this.label = label;
            this.value = value;
        }

        String getLabel() {
            return label;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * Toggle row whose value is always empty; checked is the initial state the adapter writes into
     * the ListView.
     */
    static class SwitchItem extends BaseItem {

        private final boolean checked;

        SwitchItem(final String label, final boolean checked) {
            super(label, "");
            this.checked = checked;
        }

        boolean isChecked() {
            return checked;
        }
    }

    /**
     * Row with an extra key text and an icon, rendered by the adapter's third view type.
     */
    static class IconItem extends BaseItem {
        private final String key;
        private final Drawable icon;

        IconItem(final String label, final String value, final String key, final Drawable icon) {
            super(label, value);
            this.key = key;
            this.icon = icon;
        }

        String getKey() {
            return key;
        }

        Drawable getIcon() {
            return icon;
        }
    }

    /**
     * A change to any preference key rebuilds the whole list, since several rows read
     * AppPreferences.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        refreshItems();
    }

    /**
     * KeyboardController.Listener callback; it also rebuilds the list in full.
     */
    @Override
    public void onChanged() {
        refreshItems();
    }
}
