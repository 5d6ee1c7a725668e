package com.bosch.myspin.virtualapps.music.datatypes;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.util.Log;

import java.util.Objects;

/**
 * Container for track information meta data.
 * Holds media id, title, artist, duration, song id, album id and an optional {@link Uri} of the song.
 */
public class Song implements Parcelable, MusicEntity<Song> {

    private String mediaId;
    private String title;
    private String artist;
    private Uri uri;
    private int duration;
    private int songId;
    private int albumId;

    public Song() {
    }

    /**
     * Creates a Song object that can be used in the browsing hierarchy.
     *
     * @param title   Title of the Song.
     */
    public Song(String title) {
        // mediaId stays null, so getIndexLetter() throws NullPointerException on such a Song.
        this.title = title;
    }

    /**
     * Creates a Song object that can be used in the browsing hierarchy.
     *
     * @param mediaId Media id of the song.
     * @param title   Name of the song.
     * @param artist  Name of the artist of the song.
     * @param duration duration of the song.
     * @param songId id of the song.
     * @param albumId id of the album that contains the song.
     */
    public Song(String mediaId, String title, String artist, int duration, int songId, int albumId) {
        // uri stays null and is only set through setUri.
        this.mediaId = mediaId;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.songId = songId;
        this.albumId = albumId;
    }

    /**
     * Creates a Song object that can be used in the browsing hierarchy.
     *
     * @param mediaId Media id of the song.
     * @param title   Name of the song.
     * @param artist  Name of the artist of the song.
     * @param duration duration of the song.
     * @param songId id of the song in the {@link MediaStore.Audio.Media#EXTERNAL_CONTENT_URI}
     * @param uri uri of the song.
     */
    public Song(String mediaId, String title, String artist, int duration, int songId, Uri uri) {
        // albumId stays 0 with this constructor.
        this.mediaId = mediaId;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.songId = songId;
        this.uri = uri;
    }

    /**
     * Getter for the artist of the song, e.g. Pink Floyd.
     *
     * @return artist name of the song.
     */
    public String getArtist() {
        return artist;
    }

    /**
     * Getter for the MediaId of the song.
     *
     * @return MediaId of the song.
     */
    public String getMediaId() {
        return mediaId;
    }

    /**
     * Getter for the id of the album that contains the song.
     *
     * @return album id of the song.
     */
    public int getAlbumId() {
        return albumId;
    }

    /**
     * Getter for the content Uri of the song in the {@link MediaStore.Audio.Media#EXTERNAL_CONTENT_URI}.
     *
     * @return content Uri of the song.
     */
    public Uri getContentUri() {
        // Built from songId alone, e.g. songId 42 gives EXTERNAL_CONTENT_URI followed by "/42". It
        // does not depend on uri.
        return Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + songId);
    }

    /**
     * Getter for the {@link Uri} of the song.
     *
     * @return {@link Uri} of the song.
     */
    public Uri getUri() {
        return uri;
    }

    /**
     * Setter for the {@link Uri} of the song.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Getter for the duration of the song.
     *
     * @return duration of the song.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Getter for the id of the song id (not mediaId!).
     *
     * @return id of the song.
     */
    public int getSongId() {
        return songId;
    }

    /**
     * Can be used internally to create a song from a Parcel of data.
     *
     * @param in Parcel at the current position.
     */
    private Song(Parcel in) {
        // Order must match writeToParcel. uri is read last with Uri's class loader and may be
        // null.
        mediaId = in.readString();
        title = in.readString();
        artist = in.readString();
        duration = in.readInt();
        songId = in.readInt();
        albumId = in.readInt();
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeInt(duration);
        dest.writeInt(songId);
        dest.writeInt(albumId);
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    /**
     * Getter for the Title of the song.
     *
     * @return Title of the song.
     */
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public MediaBrowserCompat.MediaItem toMediaItem() {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        // the media id is stored as description title, the title as description media id
        builder.setTitle(mediaId);
        // Together with the swap below, restoreFromMediaItem reverses this mapping, so both must
        // change together.
        builder.setSubtitle(artist);
        builder.setMediaId(title);
        // The duration travels as decimal text, e.g. 215000 becomes "215000", and is parsed back
        // on restore.
        builder.setDescription(Integer.toString(duration));
        builder.setIconUri(uri);

        Bundle extras = new Bundle();
        // These keys must match restoreFromMediaItem. A missing key reads back as 0.
        extras.putInt("ALBUM_ID", albumId);
        extras.putInt("SONG_ID", songId);
        builder.setExtras(extras);


        MediaDescriptionCompat description = builder.build();
        // Songs are marked playable, while albums, artists and playlists are marked browsable.
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Creates a Song object from a MediaItem object.
     * @param mediaItem The media item from which the objects member variables are initialized.
     * @return Song object with members filled from the MediaItem object.
     */
    public Song restoreFromMediaItem(MediaBrowserCompat.MediaItem mediaItem) {
        // A null title, media ID or subtitle becomes the text "null".
        mediaId = String.valueOf(mediaItem.getDescription().getTitle());
        title = String.valueOf(mediaItem.getDescription().getMediaId());
        artist = String.valueOf(mediaItem.getDescription().getSubtitle());
        uri = mediaItem.getDescription().getIconUri();
        try {
            // On non-numeric text, duration keeps its previous value, which is 0 on a fresh Song.
            duration = Integer.valueOf(String.valueOf(mediaItem.getDescription().getDescription()));
        } catch (NumberFormatException e) {
            Log.e("MS-MP:Song", "restoreFromMediaItem: getting mDuration",  e);
        }
        // Without extras, albumId and songId keep their previous values.
        if (mediaItem.getDescription().getExtras() != null) {
            albumId = mediaItem.getDescription().getExtras().getInt("ALBUM_ID");
            songId = mediaItem.getDescription().getExtras().getInt("SONG_ID");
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
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        if (o instanceof Song) {
            Song song = (Song) o;
            // All seven fields take part, and hashCode hashes the same seven. A field added to one
            // must be added to the other.
            return Objects.equals(songId, song.getSongId()) && Objects.equals(getTitle(), song.getTitle())
                    && Objects.equals(getMediaId(), song.getMediaId()) && Objects.equals(getArtist(), song.getArtist())
                    && Objects.equals(getAlbumId(), song.getAlbumId()) && Objects.equals(getUri(), song.getUri())
                    && Objects.equals(getDuration(), song.getDuration());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(songId, title, mediaId, artist, albumId, uri, duration);

    }

}
