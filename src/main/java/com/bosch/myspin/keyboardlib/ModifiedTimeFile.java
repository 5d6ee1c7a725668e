package com.bosch.myspin.keyboardlib;

import java.io.File;
import java.io.Serializable;

/**
 * Lightweight File implementation that is ordered by its last modification time.
 */
class ModifiedTimeFile extends File implements Serializable, Comparable<File> {

    /**
     *
     * Constructor.
     *
     * @param path
     *            String path.
     */
    public ModifiedTimeFile(String path) {
        super(path);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(File another) {
        // lastModified() returns 0 for a missing or unreadable file, so such files sort first, as
        // the oldest.
        long thisVal = this.lastModified();
        long anotherVal = another.lastModified();
        // Explicit comparison instead of subtracting and casting, which could overflow int for
        // large long differences.
        return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
    }

}
