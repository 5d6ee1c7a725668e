package com.bosch.myspin.virtualapps.music.datatypes;

import android.support.v4.media.MediaBrowserCompat;

/**
 * Interface for the base music MusicEntity types {@link Song}, {@link Album}, {@link Artist}, {@link Playlist}.
 * @param <T> the MusicEntity type that implements this interface.
 */
public interface MusicEntity<T> {

    /**
     * Getter for title of MusicEntity.
     *
     * @return title of MusicEntity, e.g. Name of Song or Album.
     */
    String getTitle();

    /**
     * Creates a MediaItem object which can be used for the browsing hierarchy.
     *
     * @return MediaItem object that contains all needed informations.
     */
    MediaBrowserCompat.MediaItem toMediaItem();

    /**
     * Getter for the letter under which the MusicEntity is indexed.
     */
    Character getIndexLetter();
}
