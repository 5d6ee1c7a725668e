/*
 * Lists songs from media-browser children in one of three modes chosen by the constructor: a plain
 * list, an album list with an album header, or a playlist list with a playlist header. In the
 * header modes row 0 is the header and every song sits one row lower. getItemCount adds one,
 * getItemId and bindItem subtract one, and getSelectedPosition adds one, while items and
 * selectedPosition stay in song indices. onChildrenLoaded replaces the songs, syncs the playlist's
 * song count and checks whether all songs share one artist before recomputing and reporting the
 * selection. Album rows show a track number column instead of artwork, unless the album stands for
 * all songs of an artist.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.music.datatypes.Album;
import com.bosch.myspin.virtualapps.music.datatypes.Playlist;
import com.bosch.myspin.virtualapps.music.datatypes.Song;
import com.bosch.myspin.virtualapps.music.service.FavoritesManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying list of songs.
 */
public class SongAdapter extends MediaListAdapter<Song> {

    /**
     * Create adapter for filling list with {@link Song} data.
     *
     * @param context         the context.
     * @param mediaBrowser    the media browser.
     * @param mediaId         the media id of the list to display.
     * @param clickListener   notification receiver for item clicks.
     * @param selectionListener notification receiver for positions of selected items.
     */
    public SongAdapter(Context context, MediaBrowserCompat mediaBrowser, String mediaId,
                       ItemClickListener<Song> clickListener, SelectionListener selectionListener) {
        super(mediaBrowser, mediaId, clickListener, selectionListener);

        // Plain mode has no header, so album, playlist and the header icons are null; the fields
        // are final and must be assigned in every constructor.
        songIcon = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_cover_placeholder), ContextCompat.getColor(context, R.color.icon_tint));
        albumIcon = null;
        playlistIconOff = null;
        playlistIconOn = null;
        album = null;
        playlist = null;
    }

    /**
     * Create adapter for filling list with {@link Song} data.
     *
     * @param context         the context.
     * @param mediaBrowser    the media browser.
     * @param mediaId         the media id of the list to display.
     * @param clickListener   notification receiver for item clicks.
     * @param album           album containing the list.
     * @param selectionListener notification receiver for positions of selected items.
     */
    public SongAdapter(Context context, MediaBrowserCompat mediaBrowser, String mediaId,
                       ItemClickListener<Song> clickListener, Album album, SelectionListener selectionListener) {
        super(mediaBrowser, mediaId, clickListener, selectionListener);
        // A non-null album turns on the album header and the track-number rows.
        this.album = album;

        songIcon = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_cover_placeholder), ContextCompat.getColor(context, R.color.icon_tint));
        albumIcon = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_album_header), ContextCompat.getColor(context, R.color.icon_tint));
        playlistIconOff = null;
        playlistIconOn = null;
        playlist = null;
    }

    /**
     * Create adapter for filling list with {@link Song} data.
     *
     * @param context          the context.
     * @param mediaBrowser     the media browser.
     * @param mediaId          the media id of the list to display.
     * @param clickListener    notification receiver for item clicks.
     * @param playlist         playlist containing the list.
     * @param selectionListener notification receiver for positions of selected items.
     */
    public SongAdapter(Context context, MediaBrowserCompat mediaBrowser, String mediaId,
                       ItemClickListener<Song> clickListener, Playlist playlist, SelectionListener selectionListener) {
        super(mediaBrowser, mediaId, clickListener, selectionListener);
        // A non-null playlist turns on the playlist header, whose icon depends on whether it is
        // the favorites playlist.
        this.playlist = playlist;

        songIcon = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_cover_placeholder), ContextCompat.getColor(context, R.color.icon_tint));
        albumIcon = null;
        playlistIconOff = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_playlist_header), ContextCompat.getColor(context, R.color.icon_tint));
        playlistIconOn = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_playlist_header_favorite), ContextCompat.getColor(context, R.color.icon_tint));
        album = null;
    }

    @Override
    public void onBindViewHolder(ScrollViewHolder<Song, Song> holder, int position) {
        bindItem((ScrollViewHolder) holder, position);
    }

    @Override
    public void bindItem(ScrollViewHolder holder, int position) {
        MusicViewHolder viewHolder = (MusicViewHolder) holder;

        // Album header: the album's title and song count, then either the all-songs icon or the
        // album artist and album art.
        if (album != null && position == 0) {
            Context context = viewHolder.itemView.getContext();
            String songCountText = context.getString(album.getSongCount() == 1 ? R.string.song_count_one
                                                                                    : R.string.song_count_other,
                                                                            Integer.toString(album.getSongCount()));
            viewHolder.titleView.setText(album.getMediaId());
            viewHolder.countView.setText(songCountText);
            // An all-songs entry has its subtitle hidden and shows a freshly decoded, tinted
            // all-songs icon.
            if (album.getAllSongsOfArtist()) {
                viewHolder.subtitleView.setVisibility(View.GONE);
                viewHolder.imageView.setImageBitmap(MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_all_songs), ContextCompat.getColor(context, R.color.icon_tint)));
            } else {
                viewHolder.subtitleView.setVisibility(View.VISIBLE);
                // The album artist is named only when every song shares one artist and the album's
                // artist is non-null and non-empty; otherwise the fallback string is shown.
                String subtitleText = sameAlbum && album.getArtist() != null && !album.getArtist().isEmpty() ? album.getArtist()
                                                                                                             : context.getString(R.string.album_artist_fallback);
                viewHolder.subtitleView.setText(subtitleText);
                AsyncImageDrawable.loadImage(viewHolder.itemView.getResources(),
                                             albumIcon,
                                             album.getArtUri(),
                                             viewHolder.imageView);
            }
        } else if (playlist != null && position == 0) {
            viewHolder.titleView.setText(playlist.getMediaId());
            String songCountText = viewHolder.itemView.getContext()
                                                      .getString(playlist.getSongCount() == 1
                                                                         ? R.string.song_count_one
                                                                         : R.string.song_count_other,
                                                                 Integer.toString(playlist.getSongCount()));
            viewHolder.countView.setText(songCountText);
            // The header shows the favorite icon when the playlist's media id equals the favorites
            // playlist name.
            if (FavoritesManager.getPlaylistName(viewHolder.itemView.getContext()).equals(playlist.getMediaId())) {
                viewHolder.imageView.setImageBitmap(playlistIconOn);
            } else {
                viewHolder.imageView.setImageBitmap(playlistIconOff);
            }
        } else {

            // Selection is compared with the row position before the header shift, which is why
            // getSelectedPosition adds one in the header modes.
            if (position == getSelectedPosition()) {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(),
                                                                  R.color.text_selected));
            } else {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(),
                                                                  R.color.text_default));
            }

            // Converts the row to a song index, so with a header, row 5 reads items[4].
            if (album != null || playlist != null) {
                --position;
            }
            Song song = (Song) ((ArrayList) items).get(position);
            viewHolder.titleView.setText(song.getMediaId());
            viewHolder.subtitleView.setText(song.getArtist());
            viewHolder.countView.setText(MediaUtils.formatDuration(song.getDuration()));

            // Artwork is loaded per song in plain and playlist modes and for all-songs albums; a
            // real album shows track numbers instead.
            if (album == null || album.getAllSongsOfArtist()) {
                AsyncImageDrawable.loadImage(viewHolder.itemView.getResources(),
                                             songIcon,
                                             song.getUri(),
                                             viewHolder.imageView);
            } else {
                // The track number is the song index plus one, so items[4] shows 5, formatted for
                // the default locale.
                viewHolder.secondaryView.setText(NumberFormat.getInstance().format(position + 1));

                // The measured text is getItemCount, which includes the header row, so an album of
                // 9 songs is sized for "10"; the width is 1.3 times that text width plus
                // number_padding.
                Rect bounds = new Rect();
                String text = "" + getItemCount(); // the widest number decides the width of the column
                viewHolder.secondaryView.getPaint().getTextBounds(text, 0, text.length(), bounds);
                viewHolder.secondaryView.setWidth((int) (bounds.width() * 1.3 +
                                 viewHolder.itemView.getContext().getResources().getDimension(R.dimen.number_padding)));
            }
            // The per-song artist line is hidden only in album mode when all songs share one
            // artist, since the header names that artist.
            if (album == null || !sameAlbum) {
                viewHolder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.subtitleView.setVisibility(View.GONE);
            }

            viewHolder.item = song;
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // The header row is counted only when there are songs, so an empty list shows no header
        // either.
        if (count != 0 && (album != null || playlist != null)) {
            ++count;
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Plain mode delegates directly; in the header modes the header gets the fixed id -1, and
        // every other row takes the id of the position one before it.
        if (album == null && playlist == null) {
            return super.getItemId(position);
        } else {
            if (position == 0) {
                return -1;
            } else {
                return super.getItemId(position - 1);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 is a header, type 1 a track-number row of a real album, and type 0 an artwork
        // row.
        if (position == 0 && (album != null || playlist != null)) {
            return 2;
        } else if (album != null && !album.getAllSongsOfArtist()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getSelectedPosition() {
        int position = selectedPosition;
        // The stored index is a song index; it is shifted past the header, while -1 stays -1.
        if (position != -1 && (album != null || playlist != null)) {
            ++position;
        }
        return position;
    }

    @Override
    protected void onChildrenLoaded(List list) {
        ((ArrayList) items).clear();
        // A null list leaves items empty and dataSet unchanged.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) list.get(i);

                Song song = new Song();
                song.restoreFromMediaItem(item);
                ((ArrayList) items).add(song);
            }
            dataSet = true;
        }

        if (playlist != null) {
            // The playlist's count is taken from the songs actually loaded, so the header shows
            // the same number.
            playlist.setSongCount(((ArrayList) items).size());
        }
        // sameAlbum must be current before notifyDataSetChanged triggers rebinds that read it.
        checkSameAlbum();
        selectedPosition = findSelectedPosition();
        notifyDataSetChanged();
        if (hasSelection()) {
            // The listener receives the header-shifted row position.
            selectionListener.onPositionSelected(getSelectedPosition());
        }
    }

    private void checkSameAlbum() {
        // Starts true so an empty list counts as a single artist; the first song whose artist hash
        // differs from the first song's clears it.
        sameAlbum = true;

        if (((ArrayList) items).size() > 0) {
            int artistHash = ((Song) ((ArrayList) items).get(0)).getArtist().hashCode();
            for (Object item : (ArrayList) items) {
                if (artistHash != ((Song) item).getArtist().hashCode()) {
                    sameAlbum = false;
                    break;
                }
            }
        }
    }

    private final Album album;
    private final Playlist playlist;
    private final Bitmap songIcon;
    private final Bitmap albumIcon;
    private final Bitmap playlistIconOn;
    private final Bitmap playlistIconOff;
    /**
     * True when every loaded song's artist has the same hash as the first song's artist; it
     * decides the header subtitle and per-song subtitle visibility.
     */
    private boolean sameAlbum;
}
