package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.WeakHashMap;

/**
 * This class realizes a cache for all mySPIN icons.
 * Hand in Uri for properly packaged asset or file and an icon will be returned.
 * Will cache to contained WeakHashMap in order not to reload the icons over and over again.
 *
 */
public class IconCache {
    /** The singleton instance **/
    private static IconCache instance;
    /** Map containing the known icons **/
    private WeakHashMap<String, Drawable> cache = new WeakHashMap<>();

    /**
     * Singleton constructor
     */
    private IconCache() {
    }

    /**
     * Returns the singleton instance
     * @return the singleton instance
     */
    public static IconCache getInstance() {
        // Created on the first call and reused afterwards.
        if (null == instance) {
            instance = new IconCache();
        }
        return instance;
    }

    /**
     * Loads an icon from the given uri
     * @param context        context to use for access
     * @param iconPath    relative path to the icon
     * @return the drawable loaded or null if not found at the given iconPath
     */
    public Drawable getIcon(Context context, String iconPath) {
        Drawable icon = null;
        // A null or empty path logs a warning and returns null without touching the cache.
        if (null == iconPath || iconPath.isEmpty()) {
            Log.w("MS-LL:IconCache", "AppIcon path is null.");
        } else {
            // Keys are held weakly. An entry can disappear once nothing else references the path
            // string, and the icon is then loaded again.
            icon = cache.get(iconPath);
            if (null == icon) {
                icon = loadIcon(context, iconPath);
            }
        }
        return icon;
    }

    /**
     * Loads an icon from the given uri
     * @param context context to use for access
     * @param uri    relative path to the icon
     * @return the drawable loaded or null if not found at the given iconPath
     */
    private Drawable loadIcon(Context context, String uri) {
        Drawable icon = null;
        if (uri.startsWith("asset://")) {
            icon = loadFromAssets(context, uri.replace("asset://", "whitelist_app_icons/"));
        } else if (uri.startsWith("file://")) {
            icon = loadFromFile(uri.replace("file://", ""));
        }
        if (null != icon) {
            // Failed loads are not cached, so the next call tries to load again.
            cache.put(uri, icon);
        } else {
            Log.w("MS-LL:IconCache", "Couldn't load AppIcon (" + uri + ")!");
        }
        return icon;
    }

    /**
     * Loads the according drawable from file
     * @param path relative path to the drawable
     * @return the loaded drawable, or null if it was not found
     */
    private Drawable loadFromFile(String path) {
        Drawable result = null;
        File imgFile = new File(path);
        // A missing or unreadable file is logged and gives null.
        if (imgFile.exists() && imgFile.canRead()) {
            result = Drawable.createFromPath(imgFile.getAbsolutePath());
        } else {
            Log.e("MS-LL:IconCache", "Load drawable from file (" + path + ") failed");
        }
        return result;
    }

    /**
     * Loads the according drawable from assets
     * @param context context to use for access
     * @param path    relative path to the drawable
     * @return the loaded drawable, or null if it was not found
     */
    private Drawable loadFromAssets(Context context, String path) {
        Drawable result = null;
        // Only asset loading needs a context; file paths work even with a null one.
        if (null == context) {
            Log.w("MS-LL:IconCache", "Given Context is null");
        } else {
            // try-with-resources closes the stream even when opening or decoding fails.
            try (InputStream inputStream = context.getAssets().open(path, AssetManager.ACCESS_STREAMING)) {
                result = Drawable.createFromStream(inputStream, null);
            } catch (IOException e) {
                Log.e("MS-LL:IconCache", "Load drawable from asset (" + path + ") failed", e);
            }
        }
        return result;
    }
}
