package com.bosch.myspin.virtualapps.music.datatypes;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import java.util.Objects;

/**
 * Container for artist information meta data.
 * Name corresponds to the name of artist, e.g. Pink Floyd.
 * Album Count corresponds to the number of albums of the artist.
 * Track Count corresponds to the number of tracks of the artist.
 */
public class Artist implements Parcelable, MusicEntity<Artist> {

    private String mediaId;
    private String name;
    private int artistId;
    private int albumCount;
    private int trackCount;

    public Artist() {
    }

    /**
     * Creates an Artist object that can be used in the browsing hierarchy.
     *
     * @param artistId   Id of the artist.
     * @param mediaId    Used as an ID.
     * @param name       Name of the artist, e.g. Pink Floyd.
     * @param albumCount Number of albums of the artist.
     * @param trackCount Number of tracks of the artist.
     */
    public Artist(int artistId, String mediaId, String name, int albumCount, int trackCount) {
        this.artistId = artistId;
        this.mediaId = mediaId;
        this.name = name;
        this.albumCount = albumCount;
        this.trackCount = trackCount;
    }

    /**
     * Getter for the MediaId of the artist.
     *
     * @return MediaId of the artist.
     */
    public String getMediaId() {
        return mediaId;
    }

    /**
     * Getter for the album count of the artist, e.g. 6.
     *
     * @return album count of the artist.
     */
    public int getAlbumCount() {
        return albumCount;
    }

    /**
     * Getter for the id of the artist.
     *
     * @return id of the artist.
     */
    public int getArtistId() {
        return artistId;
    }

    /**
     * Getter for the track count of the artist, e.g. 6.
     *
     * @return track count of the artist.
     */
    public int getTrackCount() {
        return trackCount;
    }

    /**
     * Order must match writeToParcel. artistId comes last here even though it is the first
     * constructor argument.
     */
    private Artist(Parcel in) {
        mediaId = in.readString();
        name = in.readString();
        albumCount = in.readInt();
        trackCount = in.readInt();
        artistId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(name);
        dest.writeInt(albumCount);
        dest.writeInt(trackCount);
        dest.writeInt(artistId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public MediaBrowserCompat.MediaItem toMediaItem() {
        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        // the media id is stored as description title, the name as description media id
        builder.setTitle(mediaId);
        // restoreFromMediaItem reverses this swap, so both must change together.
        builder.setMediaId(name);
        // The album count shown here as text is not read back. restoreFromMediaItem takes the
        // counts from the extras instead.
        builder.setDescription(Integer.toString(albumCount));

        Bundle extras = new Bundle();
        // These keys must match restoreFromMediaItem. A missing key reads back as 0.
        extras.putInt("NUMBER_OF_ALBUMS_KEY", albumCount);
        extras.putInt("NUMBER_OF_TRACKS_KEY", trackCount);
        extras.putInt("EXTRA_ARTIST_ID_KEY", artistId);
        builder.setExtras(extras);

        MediaDescriptionCompat description = builder.build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * Creates an Artist object from a MediaItem object.
     *
     * @param mediaItem The media item from which the objects member variables are initialized.
     * @return Artist object with members filled from the MediaItem object.
     */
    public Artist restoreFromMediaItem(MediaBrowserCompat.MediaItem mediaItem) {
        // A null title or media ID becomes the text "null", not null.
        mediaId = String.valueOf(mediaItem.getDescription().getTitle());
        name = String.valueOf(mediaItem.getDescription().getMediaId());
        // Without extras, the counts and artistId keep their previous values, which is 0 on a
        // fresh Artist.
        if (mediaItem.getDescription().getExtras() != null) {
            albumCount = mediaItem.getDescription().getExtras().getInt("NUMBER_OF_ALBUMS_KEY");
            trackCount = mediaItem.getDescription().getExtras().getInt("NUMBER_OF_TRACKS_KEY");
            artistId = mediaItem.getDescription().getExtras().getInt("EXTRA_ARTIST_ID_KEY");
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
        if (!(o instanceof Artist)) return false;
        Artist artist = (Artist) o;
        // name is ignored, so artists differing only by name compare equal. hashCode uses the same
        // four fields.
        return Objects.equals(mediaId, artist.getMediaId())
                && Objects.equals(albumCount, artist.getAlbumCount())
                && Objects.equals(trackCount, artist.getTrackCount())
                && Objects.equals(artistId, artist.getArtistId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(mediaId, albumCount, trackCount, artistId);
    }
}
