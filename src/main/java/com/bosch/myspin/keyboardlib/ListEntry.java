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
     * Stable-id key: -1 when mediaItem or its media id is null, otherwise the hash of the media id.
     */
    long getItemKey() {
        return mediaItem == null || mediaItem.getMediaId() == null ? -1 : mediaItem.getMediaId().hashCode();
    }
}
