package com.bosch.myspin.virtualapps.music.datatypes;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Container for playlist information meta data.
 * Holds the media id, path, id, song count and songs of the playlist.
 */
public class Playlist implements Parcelable, MusicEntity<Playlist> {

    private String mediaId;
    private String path;
    private long id;
    private int songCount;
    /**
     * The list itself is handed out by getSongs(), so callers fill and change it in place. It is
     * never reassigned.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    private boolean enabled;

    /**
     * Creates a Playlist object that can be used in the browsing hierarchy.
     *
     * @param id      id of the playlist.
     * @param mediaId Id of the playlist.
     * @param path    Path of the playlist.
     */
    public Playlist(long id, String mediaId, String path) {
        this.id = id;
        this.mediaId = mediaId;
        this.path = path;
    }

    public Playlist() {
    }

    /**
     * Getter for the path of the playlist.
     *
     * @return path of playlist.
     */
    public String getPath() {
        return path;
    }

    /**
     * Getter for the MediaId of the playlist.
     *
     * @return mediaId of list.
     */
    public String getMediaId() {
        return mediaId;
    }

    /**
     * setter for the MediaId of the playlist.
     *
     * @param mediaId MediaId which should be set.
     */
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * Getter for the id of playlist.
     *
     * @return id of playlist.
     */
    public long getId() {
        return id;
    }

    /**
     * setter for songCount.
     *
     * @param songCount number of songs of the list that should be set.
     */
    public void setSongCount(int songCount) {
        // Kept separately from songs. toMediaItem uses this value while the songs list is empty.
        this.songCount = songCount;
    }

    /**
     * Getter for the count to songs of the playlist.
     *
     * @return songCount.
     */
    public int getSongCount() {
        return songCount;
    }

    /**
     * Getter for the songs of the playlist.
     *
     * @return songs.
     */
    public ArrayList<Song> getSongs() {
        return songs;
    }

    /**
     * Getter for the value whether the playlist is enabled for selection or not.
     *
     * @return enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Setter for the value whether the playlist is enabled for selection or not.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Can be used internally to create a playlist from a Parcel of data.
     *
     * @param in Parcel at the current position.
     */
    private Playlist(Parcel in) {
        mediaId = in.readString();
        path = in.readString();
        id = in.readLong();
        songCount = in.readInt();
        // Reads in writeToParcel order. Songs are restored with Song's class loader, so each entry
        // comes back as a Song.
        songs.addAll(in.readArrayList(Song.class.getClassLoader()));
        enabled = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(path);
        dest.writeLong(id);
        dest.writeInt(songCount);
        // An empty list still writes a list entry, so the reader stays aligned.
        dest.writeList(songs);
        dest.writeInt(enabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    /**
     * @return the media path of a song placeholder standing for the whole playlist: an empty song
     * name in this playlist's category, so playing it starts the playlist from its first song.
     */
    public String getSongTemplate() {
        return "@" + path;
    }

    @Override
    public String getTitle() {
        return path;
    }

    @Override
    public MediaBrowserCompat.MediaItem toMediaItem() {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        // the media id is stored as description title, the path as description media id
        builder.setTitle(mediaId);
        // The count comes from the list, or from songCount while the list is not loaded. For
        // example, setSongCount(10) with an empty list publishes "10".
        int count = songs.isEmpty() ? songCount : songs.size();
        builder.setDescription(Integer.toString(count));
        // The path fills the media ID slot, and restoreFromMediaItem reads the path from the
        // extras instead.
        builder.setMediaId(path);

        Bundle extras = new Bundle();
        // Lets values in these extras that are of Song's class be unparcelled with the right
        // loader.
        extras.setClassLoader(Song.class.getClassLoader());
        extras.putString("EXTRA_PLAYLIST_PATH", path);
        extras.putLong("EXTRA_PLAYLIST_ID", id);
        extras.putInt("EXTRA_PLAYLIST_NUMBER_OF_SONGS", count);
        builder.setExtras(extras);

        MediaDescriptionCompat description = builder.build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * Creates a playlist object from a MediaItem object.
     *
     * @param mediaItem The media item from which the objects member variables are initialized.
     * @return Playlist object with members filled from the MediaItem object.
     */
    public Playlist restoreFromMediaItem(MediaBrowserCompat.MediaItem mediaItem) {
        // Songs and the enabled flag are never restored here. The songs list keeps whatever it
        // already held.
        mediaId = String.valueOf(mediaItem.getDescription().getTitle());
        if (mediaItem.getDescription().getExtras() != null) {
            // Missing keys give a null path and 0 for the ID and count. Without extras, all three
            // keep their previous values.
            path = mediaItem.getDescription().getExtras().getString("EXTRA_PLAYLIST_PATH");
            id  = mediaItem.getDescription().getExtras().getLong("EXTRA_PLAYLIST_ID");
            // After a round trip, songCount equals the sender's songs.size(), or the sender's
            // songCount when its list was empty.
            songCount = mediaItem.getDescription().getExtras().getInt("EXTRA_PLAYLIST_NUMBER_OF_SONGS");
        }
        return this;
    }

    @Override
    public Character getIndexLetter() {
        // Needs a non-empty mediaId, otherwise this throws.
        return mediaId.charAt(0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!(o instanceof Playlist)) return false;
        Playlist playlist = (Playlist) o;
        // The songs list and the enabled flag are ignored, and hashCode uses the same four fields.
        return Objects.equals(mediaId, playlist.getMediaId())
                && Objects.equals(path, playlist.getPath())
                && Objects.equals(songCount, playlist.getSongCount())
                && Objects.equals(id, playlist.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(mediaId, path, songCount, id);
    }
}
