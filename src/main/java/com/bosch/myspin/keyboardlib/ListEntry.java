package com.bosch.myspin.keyboardlib;

import android.support.v4.media.MediaBrowserCompat;

public class ListEntry {

    private String title;
    private MediaBrowserCompat.MediaItem mediaItem;

    ListEntry(String title, MediaBrowserCompat.MediaItem item) {
        this.title = title;
        this.mediaItem = item;
    }

    public String getTitle() {
        return title;
    }

    public MediaBrowserCompat.MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * Stable-id key: -1 when mediaItem or its b() is null, otherwise the hash of b().
     */
    long getItemKey() {
        return mediaItem == null || mediaItem.b() == null ? -1 : mediaItem.b().hashCode();
    }
}
