package com.bosch.myspin.launcherapp.virtualapps.music.datatypes;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.util.Log;

/**
 * Class to hold song related attributes and to hold meta data
 * of a  media file through which it restores media data from media item.
 */
public class Song implements Parcelable, MediaItemConvertible{
    private String title;
    private Uri iconUri;
    private String mediaId;
    private int duration;
    private String subtitle;
    private int songId;
    private int albumId;

    /**
     * Default Constructor.
     */
    public Song() {
    }

    /**
     * Constructor to initialize Song object with all required information of the songs.
     *
     * @param title    Refers to title of the song.
     * @param mediaId  Contains media id of the song
     * @param subtitle Contains name of the artist.
     * @param duration Contains  duration of the song.
     * @param songId   id of the song.
     * @param albumId  id of the album.
     */

    public Song(final String title, final String mediaId, final String subtitle,
                final int duration, final int songId,final int albumId) {
        this.title = title;
        this.mediaId = mediaId;
        this.subtitle = subtitle;
        this.duration = duration;
        this.songId = songId;
        // iconUri stays null with this constructor.
        this.albumId = albumId;
    }

    /**
     * Constructor to initialize Song object with an icon instead of an album id.
     *
     * @param title    refers to title of the song.
     * @param mediaId  contains media id of the song
     * @param subtitle contains name of the artist.
     * @param duration contains duration of the song.
     * @param songId   id of the song.
     * @param iconUri  uri of the icon.
     */

    public Song(final String title, final String mediaId, final String subtitle,
                final int duration, final int songId,final Uri iconUri) {
        this.title = title;
        this.mediaId = mediaId;
        this.subtitle = subtitle;
        this.duration = duration;
        this.songId = songId;
        // albumId stays 0 with this constructor.
        this.iconUri=iconUri;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the two must change
     * together.
     */
    private Song(final Parcel src) {
        this.title = src.readString();
        this.mediaId = src.readString();
        this.subtitle = src.readString();
        this.duration = src.readInt();
        this.songId = src.readInt();
        this.albumId = src.readInt();
        // A null iconUri survives the round trip, because readParcelable returns null for a null
        // written by writeParcelable.
        this.iconUri=src.readParcelable(Uri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order must match Song(Parcel).
        dest.writeString(title);
        dest.writeString(mediaId);
        dest.writeString(subtitle);
        dest.writeInt(duration);
        dest.writeInt(songId);
        dest.writeInt(albumId);
        dest.writeParcelable(iconUri, flags);
    }

    @Override
    public int describeContents() {
        // None of the fields hold file descriptors.
        return 0;
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel source) {
            return new Song(source);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getAlbumId() {
        return albumId;
    }

    public Uri getContentUri() {
        return Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + songId);
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public void setIconUri(final Uri iconUri) {
        this.iconUri = iconUri;
    }

    public int getDuration() {
        return duration;
    }

    public int getSongId() {
        return songId;
    }

    @Override
    public String getItemId() {
        return mediaId;
    }

    /**
     * Creates a <code>MediaItem</code> from a <code>Song</code> object by converting the song related
     * information in to <code>MediaItem</code> representation.
     *
     * @return MediaBrowserCompat.MediaItem with converted song related information
     */
    @Override
    public MediaBrowserCompat.MediaItem toMediaItem() {
        final MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
        builder.a((CharSequence) title);
        builder.b(subtitle);
        builder.setMediaId(mediaId);
        // The duration is stored as decimal text, e.g. 215000 becomes "215000".
        builder.c(Integer.toString(duration));
        builder.a(iconUri);
        final Bundle metaData = new Bundle();
        // Album and song ids travel in the extras bundle under ALBUM_ID and SONG_ID, the same keys
        // restoreFromMediaItem reads.
        metaData.putInt("ALBUM_ID",albumId);
        metaData.putInt("SONG_ID",songId);
        builder.setExtras(metaData);
        final MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(
                builder.build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
        return mediaItem;
    }

    /**
     * Creates Song object <code>Song</code> from a <code>MediaItem</code> object that contains Song
     * information by restoring from <code>MediaItem</code> representation.
     * @param mediaItem MediaItem that holds the song related information
     *
     * @return Song object restored from MediaItem
     */
    @Override
    public Song  fromMediaItem(final MediaBrowserCompat.MediaItem mediaItem) {
        // Fills and returns this instance rather than a new Song.
        return restoreFromMediaItem(mediaItem);
    }

    public Song restoreFromMediaItem(final MediaBrowserCompat.MediaItem mediaItem) {
        // String.valueOf turns a null value into the text "null" instead of a null field.
        this.title = String.valueOf(mediaItem.a().b());
        this.mediaId = String.valueOf(mediaItem.a().a());
        this.subtitle = String.valueOf(mediaItem.a().c());
        this.iconUri=mediaItem.a().f();
       try {
           // A duration that cannot be parsed is logged, and the previous duration is kept.
           this.duration = Integer.valueOf(String.valueOf(mediaItem.a().d()));
       }catch (NumberFormatException numbException){
           Log.e("MS-MP:Song","restoreFromMediaItem: getting mDuration", numbException);
       }
       // Without extras, albumId and songId keep their previous values; with extras, a missing key
       // gives 0.
       if(null!=mediaItem.a().g()){
           this.albumId = mediaItem.a().g().getInt("ALBUM_ID");
           this.songId =  mediaItem.a().g().getInt("SONG_ID");
       }
        return this;
    }
}
