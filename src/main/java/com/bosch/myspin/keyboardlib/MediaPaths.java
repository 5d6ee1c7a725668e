package com.bosch.myspin.keyboardlib;

/**
 * Helper class for resolving the split category paths.
 */
public class MediaPaths {
    /**
     * Checks if the path and the category are matching.
     * @param path Path object
     * @param category Category object
     * @return True if the path has the category and their combination is valid
     */
    public static boolean isCategoryMatch(String path, String category) {
        // A non-null path with a null category throws from contains. "__albums__" matches only
        // outside an artist path, and any other category never matches.
        return (( path != null) && (path.contains(category)) && (category.equals("__playlists__")
                || category.equals("__songs__")
                || category.equals("__artists__")
                || (category.equals("__albums__") && !path.contains("__artists__"))));
    }

    /**
     * Extracts the media category we are in.
     *
     * @return The media category or null if not found.
     */
    public static String extractCategory(String path) {
        String category;

        // path must not be null. Playlists win over albums when both markers occur. The result
        // starts after the "@", so "root@__albums__/x" gives "__albums__/x".
        if (path.contains("@__playlists__")) {
            category = path.substring(path.indexOf("@__playlists__") + 1, path.length());
        } else if (path.contains("@__albums__")) {
            category = path.substring(path.indexOf("@__albums__") + 1, path.length());
        } else if (path.contains("__songs__")) {
            category = "__songs__";
        } else if (path.contains("__albums__") || path.contains("__playlists__")) {
            // Without an "@" marker, the whole path is returned as the category.
            category = path;
        } else {
            category = null;
        }

        return category;
    }

    /**
     * Extract the artist information from the path.
     */
    public static String extractArtistPath(String path) {
        String artistPath = null;
        // "root@__artists__/a" gives "__artists__/a"; without the marker the result is null.
        if (path.contains("@" + "__artists__")) {
            artistPath = path.substring(path.indexOf("@" + "__artists__") + 1, path.length());
        }
        return artistPath;
    }

    /**
     * Extracts the browser base path from a file/path.
     */
    public static String getBasePath(String path) {
        String basePath = null;

        // Returns the part before the marker, so "root@__songs__" gives "root". The result is null
        // when no "@" marker is found.
        if (path.contains("@__playlists__")) {
            basePath = path.substring(0, path.indexOf("@__playlists__"));
        } else if (path.contains("@__albums__")) {
            basePath = path.substring(0, path.indexOf("@__albums__"));
        } else if (path.contains("@__songs__")) {
            basePath = path.substring(0, path.indexOf("@__songs__"));
        }
        return basePath;
    }
}
