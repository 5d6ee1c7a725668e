package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for mapping categories to titles and drawables.
 */
public class MediaCategories {
    /**
     * Map from categories to icons.
     */
    public static final Map<String, Integer> categoryIcons = new HashMap<>();
    static {
        // getCategoryIcon unboxes the ids for songs, albums, artists and playlists. Those four
        // keys must stay in this public map, or it throws.
        categoryIcons.put("__now_playing__", R.drawable.ic_now_playing);
        categoryIcons.put("__songs__", R.drawable.ic_songs);
        categoryIcons.put("__artists__", R.drawable.ic_artists);
        categoryIcons.put("__albums__", R.drawable.ic_albums);
        categoryIcons.put("__playlists__", R.drawable.ic_playlists);
        // The now-playing and folder icons are reachable only through the map itself; neither
        // lookup method handles them.
        categoryIcons.put("__folder__", R.drawable.ic_folder);
    }

    /**
     * Converts a category to a category title.
     *
     * @param context The activity context.
     *
     * @param selectedCategory The selected category.
     *
     * @return The resolved category title or an empty string if not found.
     */
    public static String getCategoryTitle(Context context, String selectedCategory) {
        String categoryTitle = "";
        // startsWith lets a sub-path such as "__albums__/x" from extractCategory still resolve.
        // selectedCategory must not be null.
        if (selectedCategory.startsWith("__songs__")) {
            categoryTitle = context.getResources().getString(R.string.category_songs);
        } else if (selectedCategory.startsWith("__albums__")) {
            categoryTitle = context.getResources().getString(R.string.category_albums);
        } else if (selectedCategory.startsWith("__artists__")) {
            categoryTitle = context.getResources().getString(R.string.category_artists);
        } else if (selectedCategory.startsWith("__playlists__")) {
            categoryTitle = context.getResources().getString(R.string.category_playlists);
        }
        // Now playing, folder and unknown categories have no title here and yield the empty
        // string.
        return categoryTitle;
    }

    /**
     * Converts a category to a category drawable.
     *
     * @param context The activity context.
     * @param selectedCategory The selected category.
     *
     * @return The resolved category icon or NULL if not found.
     */
    public static Drawable getCategoryIcon(Context context, String selectedCategory) {
        Drawable categoryDrawable = null;
        // retrieve the corresponding icon
        if (selectedCategory.startsWith("__songs__")) {
            categoryDrawable = ContextCompat.getDrawable(context, categoryIcons.get("__songs__"));
        } else if (selectedCategory.startsWith("__albums__")) {
            categoryDrawable = ContextCompat.getDrawable(context, categoryIcons.get("__albums__"));
        } else if (selectedCategory.startsWith("__artists__")) {
            categoryDrawable = ContextCompat.getDrawable(context, categoryIcons.get("__artists__"));
        } else if (selectedCategory.startsWith("__playlists__")) {
            categoryDrawable = ContextCompat.getDrawable(context, categoryIcons.get("__playlists__"));
        }
        return categoryDrawable;
    }
}
