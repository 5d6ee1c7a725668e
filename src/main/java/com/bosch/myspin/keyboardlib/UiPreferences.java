package com.bosch.myspin.keyboardlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class handles shared preferences within the myspin-ui module.
 */
public class UiPreferences {

    /**
     * Indicator for the forced UI mode (2W, 4W or none).
     */
    public enum UiMode {
        /**
         * Constant order matters. The forced UI mode is stored as this ordinal, so inserting or
         * reordering constants changes what stored values mean.
         */
        NONE,
        FORCE_2W_UI,
        FORCE_4W_UI
    }

    /**
     * Tag for logging output.
     */
    private static final String TAG = "MS-UI:Preferences";

    /**
     * UI preferences.
     */
    @SuppressLint("StaticFieldLeak")
    private static UiPreferences instance;
    private SharedPreferences prefs;
    /**
     * Maps grid position to app title. It is filled from the sorted apps set on the first
     * getOrderedApps call, replaced by setOrderedApps, and null before either runs. Empty grid
     * slots have no key.
     */
    private HashMap<Integer, String> appOrder;
    /**
     * Highest known grid position. getOrderedApps returns maxPosition + 1 slots, so an empty map
     * with maxPosition 0 still yields one null slot.
     */
    private int maxPosition;

    /**
     * Default constructor. Use {@link #getInstance(Context)} to get an instance of this class.
     *
     * @param context the context to get access to the UI preferences for.
     */
    private UiPreferences(final Context context) {
        // All getters and setters of this class read and write this single private preferences
        // file.
        prefs = context
                .getSharedPreferences("com.bosch.myspin.myspinui.MYSPINUI_LIB_SHARED_PREFERENCE", Context.MODE_PRIVATE);
    }

    /**
     * Get an instance of the UI preferences.
     *
     * @param context the context to get a UI preferences instance for.
     * @return an instance.
     */
    public static UiPreferences getInstance(final Context context) {
        if (instance == null) {
            // Only the application context is used, so the static instance holds no reference to
            // the caller's Activity or Service.
            instance = new UiPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Get the set of started apps.
     *
     * @return the set of started apps.
     */
    public Set<String> getStartedApps() {
        // Returns an empty set when nothing is stored.
        return prefs.getStringSet("com.bosch.myspin.PREF_STARTED_APPS_SET", new HashSet<String>());
    }

    /**
     * Set the given set of started apps.
     *
     * @param startedApps the updated set of started apps.
     */
    public void setStartedApps(final Set<String> startedApps) {
        // apply() writes in the background, so this returns before the set is on disk.
        prefs.edit().putStringSet("com.bosch.myspin.PREF_STARTED_APPS_SET", startedApps).apply();
    }

    /**
     * Gets the smartphone device uids of favorite contacts.
     * @return  set of smartphone device uids, empty if no favorites stored.
     */
    public synchronized Set<String> getSortedFavoriteContacts() {
        // Returns an empty set when no favorites are stored.
        return prefs.getStringSet("com.bosch.myspin.PREF_SORTED_FAVORITES_OF_CONTACTS", new HashSet<String>());
    }

    /**
     * Sets the smartphone device uids of favorite contacts.
     * @param setOfContacts the collection containing all uid's
     */
    @SuppressLint("CommitPrefEdits")
    public synchronized void setSortedFavoriteContacts(final Collection<String> setOfContacts) {
        // Copying into a HashSet collapses duplicates, and the order of the given collection is
        // not kept in storage.
        final Set<String> contacts = new HashSet<>(setOfContacts);
        // commit() writes synchronously and returns only after the write, unlike the apply() used
        // by most setters here.
        prefs.edit().putStringSet("com.bosch.myspin.PREF_SORTED_FAVORITES_OF_CONTACTS", contacts).commit();
    }

    /**
     * Gets the string set stored under the given key.
     * @param key the key of the string set to be fetched
     * @return  the stored string set, empty if nothing is stored
     */
    public synchronized Set<String> getStringSet(final String key) {
        // Returns an empty set when nothing is stored under the key.
        return prefs.getStringSet(key, new HashSet<String>());
    }

    /**
     * Stores the given strings as a string set under the given key.
     * @param setOfContacts the strings to store
     * @param key the key of the string set to be set
     */
    @SuppressLint("CommitPrefEdits")
    public synchronized void setStringSet(final String key, final Collection<String> setOfContacts) {
        // As with the favorites, duplicates collapse and the collection's order is not stored.
        final Set<String> contacts = new HashSet<>(setOfContacts);
        // commit() blocks until the set is written.
        prefs.edit().putStringSet(key, contacts).commit();
    }

    /**
     * Gets a bool indicating whether contacts are sorted by given name or
     * by family name.
     *
     * @return True, if contacts are sorted by given name.
     */
    public boolean isSortingByGivenName() {
        // Defaults to true, so contacts sort by given name until this is set.
        return prefs.getBoolean("com.bosch.myspin.PREF_CONTACTS_SORTING_BY_GIVEN_NAME", true);
    }

    /**
     * Sets whether contacts are sorted by given name or by family name.
     *
     * @param sortByGivenName true to sort contacts by given name.
     */
    public void setSortingByGivenName(final boolean sortByGivenName) {
        prefs.edit().putBoolean("com.bosch.myspin.PREF_CONTACTS_SORTING_BY_GIVEN_NAME", sortByGivenName).apply();
    }

    /**
     * Adds a new recently started app entry and reorders all the entries accordingly.
     *
     * @param appTitle the title of the app which has been recently started.
     */
    public void addRecentlyStartedApp(final String appTitle) {
        updateRecentlyStartedApps(appTitle, true);
    }

    /**
     * Removes a stored recently started app entry, if it is present in the stored list.
     *
     * @param appTitle the title of the app which has been stopped.
     */
    public void removeRecentlyStartedApp(final String appTitle) {
        updateRecentlyStartedApps(appTitle, false);
    }

    /**
     * Gets the list of recently started apps as list of strings.
     *
     * @return a list of recently started apps.
     */
    public List<String> getRecentlyStartedApps() {
        // Stored as one JSON array string, oldest first and the most recently started app last.
        String recentlyStartedPrefs = prefs.getString("com.bosch.myspin.PREF_RECENTLY_STARTED_APPS", null);
        List<String> recentlyStarted = new ArrayList<>();
        if (recentlyStartedPrefs != null) {
            JSONArray rsArray;
            try {
                rsArray = new JSONArray(recentlyStartedPrefs);
                for (int i = 0; i < rsArray.length(); i++) {
                    recentlyStarted.add(rsArray.getString(i));
                }
            } catch (JSONException e) {
                // If the stored string is malformed the list stays empty. An error on a later
                // element keeps the entries already added.
                Log.e(TAG, "Could not parse the recently started apps JSON", e);
            }
        }
        return recentlyStarted;
    }

    /**
     * Sets the string representation of the recently started apps in JSON array format.
     *
     * @param recentlyStartedJsonString the string representation of the recently started apps in JSON array format.
     */
    public void setRecentlyStartedApps(final String recentlyStartedJsonString) {
        // A null string is ignored, so this method cannot clear the stored list.
        if (recentlyStartedJsonString != null) {
            prefs.edit().putString("com.bosch.myspin.PREF_RECENTLY_STARTED_APPS", recentlyStartedJsonString).apply();
        }
    }

    /**
     * Adds or removes a given app to/from the recently started list.
     *
     * @param appTitle the title of the app.
     * @param addToList whether the app shall be added to the list or not.
     */
    private void updateRecentlyStartedApps(final String appTitle, final boolean addToList) {
        List<String> recentlyStarted = getRecentlyStartedApps();
        // make sure the most recent app is at the end of the array
        recentlyStarted.remove(appTitle);

        // Removing before adding keeps each title at most once. For example, [A, B, C] with B
        // added becomes [A, C, B], and with B removed becomes [A, C].
        if (addToList) {
            recentlyStarted.add(appTitle);
        }

        // create JSON array out of the recently launched apps
        JSONArray rsArray = new JSONArray();
        for (String rs : recentlyStarted) {
            rsArray.put(rs);
        }
        // and store it
        prefs.edit().putString("com.bosch.myspin.PREF_RECENTLY_STARTED_APPS", rsArray.toString()).apply();
    }

    /**
     * Gets a flag indicating, whether the disclaimer is dismissed or not.
     *
     * @return Whether the disclaimer is dismissed or not.
     */
    public boolean isDisclaimerDismissed() {
        // Defaults to false, so the disclaimer counts as not dismissed until set.
        return prefs.getBoolean("com.bosch.myspin.PREF_DISCLAIMER_DISMISSED", false);
    }

    /**
     * Sets a flag indicating, whether the disclaimer is dismissed or not.
     *
     * @param isDismissed Whether the disclaimer is dismissed or not.
     */
    public void setDisclaimerDismissed(final boolean isDismissed) {
        prefs.edit().putBoolean("com.bosch.myspin.PREF_DISCLAIMER_DISMISSED", isDismissed).apply();
    }

    /**
     * Gets the list of ordered apps.
     *
     * @return the list of ordered apps.
     */
    public synchronized List<LauncherApp> getOrderedApps() {
        // Every failure path ends in an empty list rather than null.
        try {
            // The stored order is parsed only once. setSortedAppsSet writes storage without
            // touching this cache, so its values are not read back here while appOrder is set.
            if (appOrder == null) {
                appOrder = new HashMap<>();

                // Entries look like "position;title". For example, "3;Radio" puts the app titled
                // Radio in grid slot 3.
                Set<String> sortedAppsSet = prefs.getStringSet("com.bosch.myspin.PREF_SORTED_APPS_SET", null);
                if (sortedAppsSet == null) {
                    sortedAppsSet = new HashSet<>();
                }

                maxPosition = 0;
                for (String sortedApp : sortedAppsSet) {
                    // Split the set string into position and appTitle
                    final String[] values = sortedApp.split(";", 2);
                    // Entries without ';', or with an empty position or title, are skipped
                    // silently. The split limit of 2 keeps any further ';' as part of the title.
                    if (values.length >= 2 && !values[0].isEmpty() && !values[1].isEmpty()) {
                        try {
                            // A non-numeric position is logged and only that entry is dropped. A
                            // negative position is stored but never returned, because the slot
                            // loop starts at 0.
                            int position = Integer.parseInt(values[0]);
                            if (position > maxPosition) {
                               maxPosition = position;
                            }
                            appOrder.put(position, values[1]);
                        } catch (NumberFormatException exception) {
                            Log.e(TAG, "Parsing Integer in set failed.");
                        }
                    }
                }
            }
            try {
                // get all available apps
                List<LauncherApp> availableApps = LauncherRegistry.getInstance().getLauncher().getAppManager().getApps();
                // and sort them depending on stored preferences
                List<LauncherApp> ordered = new ArrayList<>();
                // One slot per position from 0 to maxPosition. A slot is null when no title is
                // stored there or no available app has that title; for example, stored positions
                // {0, 2} give [app0, null, app2].
                for (int i = 0; i <= maxPosition; i++) {
                    LauncherApp app = null;
                    String appTitle = appOrder.get(i);
                    if (appTitle != null) {
                        for (LauncherApp a : availableApps) {
                            // Matching is by title, so the first available app with an equal title
                            // fills the slot.
                            if (a.getTitle().equals(appTitle)) {
                                app = a;
                                break;
                            }
                        }
                    }
                    ordered.add(app);
                }
                return ordered;
            } catch (WrappedKeyboardException exception) {
                // If the available apps cannot be listed, the empty fallback list below is
                // returned.
                Log.e(TAG, "Ordered App List can not be created: " + exception.getMessage());
            }
        } catch (ClassCastException exception) {
            // Reached when the key holds a value that is not a string set.
            Log.e(TAG, "SharedPreferences key exists with unsupported type: " + exception.getMessage());
        }
        // fallback:
        return new ArrayList<>();
    }

    /**
     * Sets the sorted apps set with a given set.
     *
     * @param sortedAppsSet the new set of sorted apps.
     */
    public synchronized void setSortedAppsSet(final Set<String> sortedAppsSet) {
        // Replaces storage only; appOrder and maxPosition keep their current values.
        prefs.edit().putStringSet("com.bosch.myspin.PREF_SORTED_APPS_SET", sortedAppsSet).apply();
    }

    /**
     * Sets the list of ordered apps.
     *
     * @param orderedList the list of ordered apps. Each position corresponds to the one in the grid the app icon is
     *                    placed.
     */
    public synchronized void setOrderedApps(final List<LauncherApp> orderedList) {
        // A null list changes neither the cache nor storage.
        if (orderedList != null) {
            HashMap<Integer, String> newAppOrder = new HashMap<>();
            // Transform the List into a hash map.
            for (int i = 0; i < orderedList.size(); i++) {
                LauncherApp app = orderedList.get(i);
                // Null values indicate that this position in the grid is empty.
                if (app != null) {
                    // Null entries get no key, so empty grid slots are not stored.
                    newAppOrder.put(i, app.getTitle());
                }
            }
            appOrder = newAppOrder;
            // size - 1 keeps trailing empty slots in memory. For example, [A, null, null] gives
            // maxPosition 2, but after reloading from storage it becomes 0, the highest stored
            // position.
            maxPosition = orderedList.size() - 1;
            // Transform the map into a set.
            Set<String> sortedAppsSet = new HashSet<>();
            for (Map.Entry<Integer, String> entry : appOrder.entrySet()) {
                try {
                    // Add each map entry as string with ';' in between.
                    sortedAppsSet.add(entry.getKey() + ";" + entry.getValue());
                } catch (IllegalArgumentException exception) {
                    Log.e(TAG, "Adding set entry failed due to duplication.");
                }
            }
            // The whole stored set is replaced on every call.
            prefs.edit().putStringSet("com.bosch.myspin.PREF_SORTED_APPS_SET", sortedAppsSet).apply();
        }
    }

    /**
     * Gets the stored maps app type.
     * @return  the stored map type
     */
    public synchronized int getMapType() {
        // Defaults to 1 when no map type is stored.
        return prefs.getInt("com.bosch.myspin.PREF_MAPS_MAP_TYPE", 1);
    }

    /**
     * Stores the given map type.
     * @param  mapType The map type to store
     */
    public synchronized void setMapType(final int mapType) {
        prefs.edit().putInt("com.bosch.myspin.PREF_MAPS_MAP_TYPE", mapType).apply();
    }

    /**
     * Retrieves the UI mode which shall be used for debugging.
     *
     * @return the forced UI mode or {@link UiMode#NONE} for no forcing.
     */
    public UiMode getForcedUiMode() {
        // Read as the UiMode ordinal, defaulting to NONE.
        int uiModeOrdinal = prefs.getInt("com.bosch.myspin.DEBUG_PREF_FORCE_UI_MODE", UiMode.NONE.ordinal());
        // The stored mode applies only while the launcher reports debug mode; otherwise NONE is
        // returned whatever is stored.
        return LauncherRegistry.getInstance().getLauncher().isDebugMode() ? UiMode.values()[uiModeOrdinal] : UiMode.NONE;
    }

    /**
     * @return whether to always use the direct call feature or not (used for development purposes)
     */
    public boolean isForceDirectPhoneCall() {
        // Defaults to false.
        return prefs.getBoolean("com.bosch.myspin.DEBUG_PREF_FORCE_DIRECT_PHONE_CALL", false);
    }
}
