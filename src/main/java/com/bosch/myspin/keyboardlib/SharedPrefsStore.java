package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A store implementation using {@link SharedPreferences} to persist objects.
 */
public class SharedPrefsStore implements KeyValueStore {
    /**
     * Created lazily by put or remove and dropped after commit. Writes accumulate until commit is
     * called.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    /**
     * Creates a new store instance from the given Android context. The context will be used
     * to get a {@link SharedPreferences} object which will be used for persisting items.
     *
     * @param context The context of this store.
     */
    public SharedPrefsStore(Context context) {
        prefs = context.getSharedPreferences("com.bosch.softtec.cloud.client.core", Context.MODE_PRIVATE);
    }

    @Override
    public String get(String key) {
        return prefs.getString(key, null);
    }

    @Override
    public String getOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public void put(String key, String data) {
        if (editor == null) {
            editor = prefs.edit();
        }

        editor.putString(key, data);
    }

    @Override
    public String remove(String key) {
        if (editor == null) {
            editor = prefs.edit();
        }

        // Reads the persisted value. Changes still pending in the editor are not visible to get,
        // contains or remove until commit.
        String value = prefs.getString(key, null);
        editor.remove(key);
        return value;
    }

    /**
     * Synchronous. Returns false when nothing was pending, and afterwards starts a new batch.
     */
    @Override
    public boolean commit() {
        boolean changesCommitted = false;

        if (editor != null) {
            changesCommitted = editor.commit();
            editor = null;
        }
        return changesCommitted;
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
