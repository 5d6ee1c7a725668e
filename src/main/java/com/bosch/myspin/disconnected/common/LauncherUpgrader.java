package com.bosch.myspin.disconnected.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.keyboardlib.UiPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.launcherlib.internal.LauncherPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Contains methods to perform possibly necessary migration tasks when upgrading the Launcher.
 */
class LauncherUpgrader {

    /**
     * Performs migration tasks necessary when upgrading from the given versionCode. If no migration necessary, this
     * method does nothing.
     *
     * @param context The current {@link Context}.
     * @param oldVersionCode The version code the Launcher was before this upgrade.
     */
    static void upgradeFrom(Context context, int oldVersionCode) {
        // Migrate preferences when upgrading from a version code below 206000000
        if (oldVersionCode < 206000000) {
            // Any oldVersionCode of 206000000 or higher skips the migration entirely, so later
            // upgrades never re-read or delete the legacy keys.
            migratePreferences(context);
        }
    }

    /**
     * Migrates the preferences.
     *
     * @param context The current {@link Context}.
     */
    private static void migratePreferences(Context context) {
        // Old shared preferences
        SharedPreferences oldPrefs =  PreferenceManager.getDefaultSharedPreferences(context);

        // New preferences
        AppPreferences newAppPrefs = AppPreferences.getInstance(context);

        // Migrate pre-initial-setup preferences
        if (oldPrefs.getBoolean("com.bosch.myspin.PREF_FIRST_WHITELIST_UPDATE_PERFORMED", false)) {
            // Skip whitelist update during initial setup for upgrades
            newAppPrefs.setFirstAppListUpdatePerformed();
        }

        // Migrate launcherlib UI-related preferences
        UiPreferences newUiPrefs = UiPreferences.getInstance(context);
        // Sorted apps are stored as "pkg;activity" strings. Legacy activity names of virtual apps
        // are rewritten to their identifier before copying, and malformed entries are dropped.
        newUiPrefs.setSortedAppsSet(remapVirtualAppSet(context,
                oldPrefs.getStringSet("com.bosch.myspin.PREF_SORTED_APPS_SET", new HashSet<>())));
        // A missing legacy key falls back to the default given here, so the new stores always
        // receive an explicit value. For example, contact sorting defaults to given name and
        // analytics to off.
        newUiPrefs.setRecentlyStartedApps(oldPrefs.getString("com.bosch.myspin.PREF_RECENTLY_STARTED_APPS", null));
        newUiPrefs.setDisclaimerDismissed(oldPrefs.getBoolean("com.bosch.myspin.PREF_DISCLAIMER_DISMISSED", false));
        newUiPrefs.setSortedFavoriteContacts(oldPrefs.getStringSet("com.bosch.myspin.PREF_SORTED_FAVORITES_OF_CONTACTS",
                new HashSet<>()));
        newUiPrefs.setSortingByGivenName(oldPrefs.getBoolean("com.bosch.myspin.PREF_CONTACTS_SORTING_BY_GIVEN_NAME",
                true));

        // Migrate launcherlib non-UI preferences
        LauncherPreferences newLauncherPrefs = LauncherPreferences.getInstance(context);
        newLauncherPrefs.setPreferredRegion(oldPrefs.getString("com.bosch.myspin.PREF_PREFERRED_REGION", null));
        newLauncherPrefs.setCloudAnalyticsEnabled(oldPrefs.getBoolean("com.bosch.myspin.PREF_ENABLE_ANALYTICS", false));
        newLauncherPrefs.setPreferredKeyboards(oldPrefs.getStringSet("com.bosch.myspin.PREF_PREFERRED_KEYBOARDS",
                new HashSet<>()));
        // The auto-start value is matched as a whole string against the activity-name keys. The
        // sorted-app entries, by contrast, are split at ';' first.
        newLauncherPrefs.setAutoStartAppPackageName(remapVirtualApp(context,
                oldPrefs.getString("com.bosch.myspin.PREF_AUTO_START_APP_PACKAGE_NAME", null)));
        newLauncherPrefs.setFavoriteNavigationPackage(oldPrefs.getString(
                "com.bosch.myspin.PREF_FAVORITE_NAVIGATION_PACKAGE", null));
        // The debug port is stored as a string. A missing key falls back to the
        // defaultUdpListenerPort resource. A value that is not a decimal integer throws
        // NumberFormatException here, before any old key is removed.
        newLauncherPrefs.setUdpListenerPort(Integer.parseInt(
                oldPrefs.getString("com.bosch.myspin.DEBUG_PREF_UDP_LISTENER_PORT",
                        context.getResources().getString(R.string.defaultUdpListenerPort))));

        // Remove obsolete preferences
        oldPrefs.edit()
                .remove("com.bosch.myspin.PREF_FIRST_WHITELIST_UPDATE_PERFORMED")
                .remove("com.bosch.myspin.PREF_LAST_WHITELIST_UPDATE_TIMESTAMP")
                .remove("com.bosch.myspin.PREF_SORTED_APPS_SET")
                .remove("com.bosch.myspin.PREF_STARTED_APPS_SET")
                .remove("com.bosch.myspin.PREF_RECENTLY_STARTED_APPS")
                .remove("com.bosch.myspin.PREF_DISCLAIMER_DISMISSED")
                .remove("com.bosch.myspin.PREF_SORTED_FAVORITES_OF_CONTACTS")
                .remove("com.bosch.myspin.PREF_CONTACTS_SORTING_BY_GIVEN_NAME")
                // These preferences are already part of launcherlib
                .remove("com.bosch.myspin.PREF_PREFERRED_REGION")
                .remove("com.bosch.myspin.PREF_ENABLE_ANALYTICS")
                .remove("com.bosch.myspin.PREF_PREFERRED_KEYBOARDS")
                .remove("com.bosch.myspin.PREF_AUTO_START_APP_PACKAGE_NAME")
                .remove("com.bosch.myspin.PREF_FAVORITE_NAVIGATION_PACKAGE")
                .remove("com.bosch.myspin.DEBUG_PREF_UDP_LISTENER_PORT")
                // Not used anymore
                .remove("com.bosch.myspin.PREF_CLOUD_MAY_BE_ENABLED")
                .remove("com.bosch.myspin.PREF_IVI_PROTOCOL_VERSION")
                .remove("com.bosch.myspin.PREF_IVI_MAINMICRO_VERSION")
                .remove("com.bosch.myspin.PREF_IVI_SUBMICRO_VERSION")
                .remove("com.bosch.myspin.PREF_IVI_CANSIGNAL_VERSION")
                .remove("com.bosch.myspin.PREF_IVI_INFOTAINMENT_NAME")
                .remove("com.bosch.myspin.PREF_IVI_FIRMWARE_VERSION_E")
                .remove("com.bosch.myspin.PREF_IVI_FIRMWARE_VERSION_F")
                .apply();

        // Users who already finished the initial setup get cloud whitelist updates and news enabled
        if (newAppPrefs.isInitialSetupFinished()) {
            // This is set only when the new AppPreferences already report a finished initial
            // setup. Otherwise these two settings are left untouched by the migration.
            newLauncherPrefs.setCloudWhitelistEnabled(true);
            newLauncherPrefs.setCloudNewsEnabled(true);
        }
    }

    /**
     * Remaps the entries of an old virtual-app-map whose activity name belongs to a virtual app to that app's
     * identifier.
     *
     * @param c The current {@link Context}.
     * @param oldVirtualAppMap An old virtual-app-map in the legacy format.
     * @return The correctly migrated virtual-app-map.
     */
    private static HashSet<String> remapVirtualAppSet(Context c, Set<String> oldVirtualAppMap) {
        // Example: if an activity declares the maps identifier,
        // "com.x;com.bosch.myspin.virtualapps.maps.MapsMainAct" becomes
        // "com.x;com.bosch.myspin.maps". Both "com.x;" and "noSeparator" are dropped.
        HashSet<String> newMap = new HashSet<>();
        HashMap<String, String> remappedVirtualApps = buildVirtualAppMap(c);
        for (String oldVirtualAppMapEntry : oldVirtualAppMap) {
            // Legacy representation of the map is pkg;activity
            String[] mapEntryComponents = oldVirtualAppMapEntry.split(";", 2);
            // If pkg or activity is empty, do not add anything - do NOT even add legacy String
            if (mapEntryComponents.length >= 2 && !mapEntryComponents[0].isEmpty() && !mapEntryComponents[1]
                    .isEmpty()) {
                // The split limit of 2 keeps any further ';' inside the activity part, so "a;b;c"
                // yields the activity "b;c".
                String activityName = mapEntryComponents[1];
                // If some activity name implies a virtual app package name, remap it to the knowledge inside the code
                if (remappedVirtualApps.containsKey(activityName)) {
                    newMap.add(mapEntryComponents[0] + ";" + remappedVirtualApps.get(activityName));
                    // If activity was not found within the own package, keep entry as it was before
                } else {
                    // Unmatched entries are rebuilt into the same "pkg;activity" string, so they
                    // survive unchanged.
                    newMap.add(mapEntryComponents[0] + ";" + mapEntryComponents[1]);
                }
            }
        }
        return newMap;
    }

    /**
     * Performs the same mapping as the related {@link #remapVirtualAppSet(Context, Set)} method, but for an old
     * auto-start-package-name.
     *
     * @param c The current {@link Context}.
     * @param oldAutoStartApp An old auto-start-package-name in the legacy format.
     * @return The correctly migrated auto-start-package-name.
     */
    private static String remapVirtualApp(Context c, String oldAutoStartApp) {
        // The map is rebuilt from PackageManager on every call. A null or unknown value is
        // returned as is.
        HashMap<String, String> remappedVirtualApps = buildVirtualAppMap(c);
        if (oldAutoStartApp != null && remappedVirtualApps.containsKey(oldAutoStartApp)) {
            return remappedVirtualApps.get(oldAutoStartApp);
        } else {
            return oldAutoStartApp;
        }
    }

    /**
     * Builds a remapping of obsolete virtual-app package names to current "correct" ones.
     *
     * @param c The current {@link Context}.
     * @return The remapping of obsolete virtual-app packages.
     */
    private static HashMap<String, String> buildVirtualAppMap(Context c) {
        HashMap<String, String> remappedVirtualApps = new HashMap<>();
        try {
            // GET_META_DATA is needed for activityInfo.metaData to be filled; without it no
            // identifier would be found. GET_ACTIVITIES fills packageInfo.activities.
            PackageInfo packageInfo = c.getPackageManager().getPackageInfo(c.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (activityInfo.metaData != null && activityInfo.name != null) {
                    String intentFilter = activityInfo.metaData.getString("com.bosch.myspin.virtualapp.identifier");
                    if (intentFilter != null) {
                        // Maps the current activity class name to the identifier declared in its
                        // meta-data.
                        remappedVirtualApps.put(activityInfo.name, intentFilter);
                        // Legacy activity names are added only when an activity in this package
                        // declares the matching identifier. Any other identifier gets just its own
                        // activity mapped.
                        switch (intentFilter) {
                            case "com.bosch.myspin.maps":
                                remappedVirtualApps.put("com.bosch.myspin.virtualapps.maps.MapsMainAct",
                                        intentFilter);
                                break;
                            case "com.bosch.myspin.music":
                                remappedVirtualApps.put("com.bosch.myspin.virtualapps.music.MainActivity",
                                        intentFilter);
                                remappedVirtualApps.put("com.bosch.myspin.virtualapps.music.ui.MusicActivity",
                                        intentFilter);
                                break;
                            case "com.bosch.myspin.contacts":
                                remappedVirtualApps.put("com.bosch.myspin.virtualapps.contacts.ContactsMainActivity",
                                        intentFilter);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the map stays empty, so the callers keep every legacy entry unchanged.
            Log.e("MySpin:LAUpgrade", "Could not load package info, so no virtual apps can be detected!", e);
        }
        return remappedVirtualApps;
    }
}
