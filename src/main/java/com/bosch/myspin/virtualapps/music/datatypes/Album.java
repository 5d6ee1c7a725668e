package com.bosch.myspin.virtualapps.music.datatypes;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.util.Log;
import android.util.SparseArray;

import java.util.Objects;

/**
 * Container for album information meta data.
 * Album Artist corresponds to the name of the artist of the album, e.g. Pink Floyd.
 * Album {@link Uri} corresponds to the album art.
 */
public class Album implements Parcelable, MusicEntity<Album> {

    /**
     * Shared by every Album and keyed by album art ID. Each constructor call adds an entry, and
     * only clearAlbumArtUris() removes entries. Registering an ID again replaces its earlier Uri.
     */
    private static final SparseArray<Uri> albumArtUris = new SparseArray<>();
    private String mediaId;
    private Uri artUri;
    private String artist;
    private String title;
    private int songCount;
    private boolean allSongsOfArtist;

    public Album() {
    }

    /**
     * Creates an Album object that can be used in the browsing hierarchy.
     *
     * @param mediaId Media id of the album.
     * @param title Name of the album.
     * @param albumArtId Album art ID, key under which the album art Uri is stored.
     * @param artUri Uri of the album art.
     * @param artist Name of the artist of the album.
     * @param songCount Number of tracks in the album.
     */
    public Album(String mediaId, String title, int albumArtId, Uri artUri, String artist, int songCount) {
        this.mediaId = mediaId;
        this.title = title;
        this.artUri = artUri;
        this.artist = artist;
        this.songCount = songCount;
        // This side effect runs for every Album built through either public constructor, so
        // getAlbumArtUri(albumArtId) works without an Album reference.
        albumArtUris.append(albumArtId, artUri);
    }

    /**
     * Creates an Album object that can be used in the browsing hierarchy.
     *
     * @param mediaId Media id of the album.
     * @param title Name of the album.
     * @param albumArtId Album art ID, key under which the album art Uri is stored.
     * @param artUri Uri of the album art.
     * @param artist Name of the artist of the album.
     * @param songCount Number of tracks in the album.
     * @param allSongsOfArtist flag indicates whether it is the album that comes out of dummy albums of artists, i.e. if all songs of one artist shall be played.
     */
    public Album(String mediaId, String title, int albumArtId, Uri artUri, String artist, int songCount, boolean allSongsOfArtist) {
        this(mediaId, title, albumArtId, artUri, artist, songCount);
        this.allSongsOfArtist = allSongsOfArtist;
    }

    /**
     * Getter for the MediaId of the album.
     *
     * @return MediaId of the album.
     */
    public String getMediaId() {
        return mediaId;
    }

    /**
     * Getter for the URI of the album art.
     *
     * @return URI of the album art.
     */
    public Uri getArtUri() {
        return artUri;
    }

    /**
     * Getter for the artist of the album, e.g. Pink Floyd.
     *
     * @return artist name of the album.
     */
    public String getArtist() {
        return artist;
    }

    /**
     * Getter for the number of tracks of the album, e.g. 6.
     *
     * @return number of tracks of the album.
     */
    public int getSongCount() {
        return songCount;
    }

    /**
     * Getter for the flag whether it is the album that comes out of dummy albums of artists, i.e. if all songs of one artist shall be played.
     *
     * @return true in case the album is a dummy album of all songs of one artist.
     */
    public boolean getAllSongsOfArtist() {
        return allSongsOfArtist;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side corrupts
     * every field after the change.
     */
    private Album(Parcel in) {
        mediaId = in.readString();
        title = in.readString();
        artUri = in.readParcelable(Uri.class.getClassLoader());
        artist = in.readString();
        songCount = in.readInt();
        // The flag travels as an int: 1 means true, and anything else reads as false.
        allSongsOfArtist = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(title);
        dest.writeParcelable(artUri, flags);
        dest.writeString(artist);
        dest.writeInt(songCount);
        dest.writeInt(allSongsOfArtist ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return the media path of a song placeholder standing for the whole album: an empty song
     * name in this album's category, so playing it starts the album from its first song.
     */
    public String getSongTemplate() {
        return "@" + title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public MediaBrowserCompat.MediaItem toMediaItem() {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        // the media id is stored as description title, the title as description media id
        builder.setTitle(mediaId);
        // restoreFromMediaItem undoes this swap, so both methods must change together.
        builder.setMediaId(title);
        builder.setSubtitle(artist);
        // songCount travels as decimal text, e.g. 12 becomes "12", and is parsed back in
        // restoreFromMediaItem.
        builder.setDescription(Integer.toString(songCount));
        builder.setIconUri(artUri);

        Bundle extras = new Bundle();
        // This key must match the one read in restoreFromMediaItem. A mismatch silently restores
        // false.
        extras.putBoolean("ALL_SONGS_OF_ARTIST_FLAG", allSongsOfArtist);
        builder.setExtras(extras);

        MediaDescriptionCompat description = builder.build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * Creates an Album object from a MediaItem object.
     * @param mediaItem The media item from which the objects member variables are initialized.
     * @return Album object with members filled from the MediaItem object.
     */
    public Album restoreFromMediaItem(MediaBrowserCompat.MediaItem mediaItem) {
        // String.valueOf turns a null title into the text "null" rather than null.
        mediaId = String.valueOf(mediaItem.getDescription().getTitle());
        title = String.valueOf(mediaItem.getDescription().getMediaId());
        artUri = mediaItem.getDescription().getIconUri();
        artist = String.valueOf(mediaItem.getDescription().getSubtitle());
        try {
            // On non-numeric text, including "null", songCount keeps its previous value, which is
            // 0 on a fresh Album.
            songCount = Integer.valueOf(String.valueOf(mediaItem.getDescription().getDescription()));
        } catch (NumberFormatException e) {
            Log.e("MS-MP:Album", "restoreFromMediaItem: restoring number of Songs for album", e);
        }
        // Without extras, the flag keeps its previous value.
        if (mediaItem.getDescription().getExtras() != null) {
            allSongsOfArtist = mediaItem.getDescription().getExtras().getBoolean("ALL_SONGS_OF_ARTIST_FLAG");
        }
        return this;
    }

    @Override
    public Character getIndexLetter() {
        // Needs a non-empty mediaId. An empty one throws StringIndexOutOfBoundsException, and null
        // throws NullPointerException.
        return mediaId.charAt(0);
    }

    /**
     * Static getter for the Album Art Uri stored under the given Album Art Id.
     *
     * @param id Id of the Album Art.
     * @return Album Art URI.
     */
    public static Uri getAlbumArtUri(int id) {
        // Returns null for an ID that was never registered or has been cleared.
        return albumArtUris.get(id);
    }

    /**
     * Clears all stored Album Art Uris.
     */
    public static void clearAlbumArtUris() {
        albumArtUris.clear();
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!(o instanceof Album)) return false;
        Album album = (Album) o;
        // title and allSongsOfArtist take no part in equality, so albums differing only in those
        // are equal.
        return Objects.equals(mediaId, album.getMediaId())
                && Objects.equals(artUri, album.getArtUri())
                && Objects.equals(artist, album.getArtist())
                && Objects.equals(songCount, album.getSongCount());
    }

    @Override
    public int hashCode() {

        // Uses the same fields as equals, which keeps equal albums hashing alike.
        return Objects.hash(mediaId, artUri, artist, songCount);
    }
}
