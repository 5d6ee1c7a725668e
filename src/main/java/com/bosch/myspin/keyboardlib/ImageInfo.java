package com.bosch.myspin.keyboardlib;

/**
 * Represents an image which is/may be associated to an {@link ApplicationInfo}.
 */
public class ImageInfo {

    private String path;
    private int id;

    /**
     * Constructor. The id is parsed from the last 8 hex digits of the path.
     *
     * @param path The image's path.
     */
    public ImageInfo(final String path) {
        this.path = path;
        // Example: a path ending in "0000002a" gives id 42, and "ffffffff" parses as 4294967295,
        // which narrows to -1. A path shorter than 8 characters or with a non-hex tail throws.
        this.id = (int) Long.parseLong(path.substring(path.length() - 8), 16);
    }

    /**
     * Constructor.
     * @param path The image's path.
     * @param id The image's id.
     */
    public ImageInfo(String path, int id) {
        this.path = path;
        this.id = id;
    }

    /**
     * Returns the path associated to this image.
     *
     * @return the path of this image
     */
    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal only when both paths are null, or both are non-null and equal, and the ids also
        // match.
        boolean r = false;
        if (obj instanceof ImageInfo) {
            ImageInfo other = (ImageInfo) obj;
            if (path == null && other.path == null) {
                r = id == other.id;
            } else if (path != null && other.path != null) {
                r = path.equals(other.path) && id == other.id;
            }

        }
        return r;
    }

    @Override
    public int hashCode() {
        int hc = path != null ? path.hashCode() : 0;
        hc = 31 * hc + id;
        return hc;
    }

    @Override
    public String toString() {
        return "Image [path='" + path + "', id=" + id + "]";
    }
}
