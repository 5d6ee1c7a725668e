package com.bosch.myspin.virtualapps.common.search;

import android.content.Context;
import android.util.Log;

import com.bosch.myspin.keyboardlib.AddressStatePair;
import com.bosch.myspin.keyboardlib.UiPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RecentSearchStorage {

  @SuppressWarnings("TryFinallyCanBeTryWithResources")
  /**
   * Loads string set from the preference, and parses each item as {@link RecentSearchEntry}.
   */
  public static ArrayList<RecentSearchEntry> loadRecentSearches(Context context, String storageName) {
    Set<String> searchEntries = UiPreferences.getInstance(context).getStringSet(storageName);
    // Positions must lie in 0..size-1, as saveRecentSearches writes them. Entries that fail to
    // parse are left out of the returned list.
    RecentSearchEntry[] wordsArray = new RecentSearchEntry[searchEntries.size()];
    for (String entry : searchEntries) {
      try {
        AddressStatePair<Integer, RecentSearchEntry> sanEntry = RecentSearchEntry.parseEntry(entry);
        wordsArray[sanEntry.first] = sanEntry.second;
      } catch (IllegalArgumentException e) {
        Log.w("MySpin:RecentSearch", "Recent Search entry could not be restored: " + e.getMessage());
      }
    }
    ArrayList<RecentSearchEntry> result = new ArrayList<>(Arrays.asList(wordsArray));
    result.removeAll(Collections.singleton(null));
    return result;
  }

  /**
   * Saves string item set to the preference.
   */
  public static void saveRecentSearches(Context context, String storageName, ArrayList<RecentSearchEntry> entries) {
    // The set keeps no order, so each entry's index is encoded in its string and the order is
    // rebuilt on load. The index also keeps equal texts at different positions as separate
    // entries.
    Set<String> searchWordsStorage = new HashSet<>();
    for (int i = 0; i < entries.size(); i++) {
      searchWordsStorage.add(entries.get(i).toStorageString(i));
    }
    UiPreferences.getInstance(context).setStringSet(storageName, searchWordsStorage);
  }
}
