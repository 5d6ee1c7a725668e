/*
 * Adapts the loaded songs for the scrollable list, with an optional header row describing an album
 * or a playlist. The constructor decides the mode. With an album or playlist, adapter position 0
 * is the header and every song sits one position lower in the song list. getItemCount, getItemId,
 * getSelectedIndex, bindItem and the filtered positions all account for that shift.
 * onChildrenLoaded rebuilds the songs, the group filter positions and the index letters from the
 * media items, then recomputes the selection and refreshes the list.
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
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;
import com.bosch.myspin.virtualapps.music.datatypes.Playlist;
import com.bosch.myspin.virtualapps.music.datatypes.Song;
import com.bosch.myspin.virtualapps.music.service.FavoritesManager;

import java.text.NumberFormat;
import java.util.List;

/**
 * Adapter for song list items.
 */
public class SongListAdapter extends MusicGroupAdapter<Song> {
    /**
     * Each constructor sets at most one of album and playlist, and that choice drives all the
     * header logic.
     */
    private final Album album;
    private final Playlist playlist;
    private final Bitmap defaultSongBitmap;
    private final Bitmap albumBitmap;
    private final Bitmap playlistBitmap;
    private final Bitmap nowPlayingBitmap;
    /**
     * True when every loaded song has the same artist hash. updateSameAlbumFlag recomputes it
     * after each load.
     */
    private boolean allSameAlbum;

    @Override
    public void onBindViewHolder(ScrollViewHolder<Song, Song> holder, int position) {
        // Casts to the raw holder type so bindItem treats header rows and song rows alike.
        bindItem((ScrollViewHolder) holder, position);
    }

    /**
     * Prepare a {@link SongListAdapter}.
     * @param context {@link Context}
     * @param browser {@link MediaBrowserCompat}
     * @param mediaItemId Parent ID of items to load
     * @param listener {@link ItemClickListener} for clicked items
     * @param selectionListener {@link SelectionListener} for selection changes
     */
    public SongListAdapter(Context context, MediaBrowserCompat browser, String mediaItemId,
                           ItemClickListener<Song> listener, SelectionListener selectionListener) {
        // Plain song list with no header row.
        super(browser, mediaItemId, listener, selectionListener);
        defaultSongBitmap = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.song_placeholder),
                ContextCompat.getColor(context, R.color.icon_tint));
        albumBitmap = null;
        playlistBitmap = null;
        nowPlayingBitmap = null;
        album = null;
        playlist = null;
    }

    /**
     * Prepare a {@link SongListAdapter} for album's songs.
     * @param context {@link Context}
     * @param browser {@link MediaBrowserCompat}
     * @param mediaItemId Parent ID of items to load
     * @param listener {@link ItemClickListener} for clicked items
     * @param selectionListener {@link SelectionListener} for selection changes
     * @param album Selected {@link Album}
     */
    public SongListAdapter(Context context, MediaBrowserCompat browser, String mediaItemId,
                           ItemClickListener<Song> listener, Album album, SelectionListener selectionListener) {
        super(browser, mediaItemId, listener, selectionListener);
        this.album = album;
        defaultSongBitmap = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.song_placeholder),
                ContextCompat.getColor(context, R.color.icon_tint));
        // Tinted placeholder shown in the album header until the album art loads.
        albumBitmap = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.album_placeholder),
                ContextCompat.getColor(context, R.color.icon_tint));
        playlistBitmap = null;
        nowPlayingBitmap = null;
        playlist = null;
    }

    /**
     * Prepare a {@link SongListAdapter} for playlist items.
     * @param context {@link Context}
     * @param browser {@link MediaBrowserCompat}
     * @param mediaItemId Parent ID of items to load
     * @param listener {@link ItemClickListener} for clicked items
     * @param playlist Selected {@link Playlist}
     * @param selectionListener {@link SelectionListener} for selection changes
     */
    public SongListAdapter(Context context, MediaBrowserCompat browser, String mediaItemId,
                           ItemClickListener<Song> listener, Playlist playlist, SelectionListener selectionListener) {
        super(browser, mediaItemId, listener, selectionListener);
        this.playlist = playlist;
        defaultSongBitmap = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.song_placeholder),
                ContextCompat.getColor(context, R.color.icon_tint));
        albumBitmap = null;
        playlistBitmap = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.playlist_icon),
                ContextCompat.getColor(context, R.color.icon_tint));
        // Header icon used instead of playlistBitmap when the playlist's media id equals
        // FavoritesManager's playlist name.
        nowPlayingBitmap = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.favorites_playlist_icon), ContextCompat.getColor(context, R.color.icon_tint));
        album = null;
    }

    @Override
    public void bindItem(ScrollViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;

        // The header occupies position 0 in album or playlist mode.
        if (album != null && position == 0) {
            Context context = itemHolder.itemView.getContext();
            // A count of 1 picks the singular string, and 0 or 12 pick the plural one. The number
            // is passed in as text.
            String count = context.getString(album.getSongCount() == 1 ? R.string.song_count_one : R.string.song_count_many,
                    Integer.toString(album.getSongCount()));
            // Uses the album's artist only when all songs share one artist and that artist is
            // non-empty. Otherwise it shows the various-artists string.
            String artist = (allSameAlbum && album.getArtist() != null && !album.getArtist().isEmpty()) ? album.getArtist() : context.getString(R.string.various_artists);
            // An all-songs-of-artist entry uses the artist name as its title instead of the
            // album's media id.
            if (album.getAllSongsOfArtist()) {
                itemHolder.titleView.setText(album.getArtist());
                itemHolder.subtitleView.setText(count);
                // The header carries a Song built from the album's template, so a click hands the
                // listener a Song like any other row.
                itemHolder.item = new Song(album.getSongTemplate());
                // The header is checked only while the list is expanded and a song is selected.
                itemHolder.checkView.setChecked(expanded && hasSelection());
            } else {
                itemHolder.titleView.setText(album.getMediaId());
                itemHolder.subtitleView.setText(artist + " - " + count);
                itemHolder.item = new Song(album.getSongTemplate());
                itemHolder.checkView.setChecked(expanded && hasSelection());
            }

            // load album art
            if (album.getAllSongsOfArtist()) {
                // Decodes and tints the all-songs icon again on every bind of the header.
                itemHolder.imageView.setImageBitmap(MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.all_songs_icon), ContextCompat.getColor(context, R.color.icon_tint)));
            } else {
                if (album.getArtUri() != null) {
                    // set default padding
                    float height = ScreenHelper.getRowHeight();
                    // Example: a 60 px row gives a 60x60 image with 6 px padding on each side.
                    int padding = (int) (0.1F * height);

                    // apply padding to image view
                    itemHolder.imageView.getLayoutParams().height = (int) height;
                    itemHolder.imageView.getLayoutParams().width = (int) height;
                    itemHolder.imageView.setPadding(padding, padding, padding, padding);
                }
                // With a null art Uri, decodeSampled returns null and showBitmap sets nothing, so
                // the album placeholder stays.
                AsyncImageDrawable.loadImage(itemHolder.itemView.getResources(), albumBitmap, album.getArtUri(), itemHolder.imageView);
            }
        } else if (playlist != null && position == 0) {
            itemHolder.titleView.setText(playlist.getMediaId());
            String count = itemHolder.itemView.getContext().getString(playlist.getSongCount() == 1 ? R.string.song_count_one : R.string.song_count_many,
                    Integer.toString(playlist.getSongCount()));
            itemHolder.subtitleView.setText(count);
            itemHolder.item = new Song(playlist.getSongTemplate());
            itemHolder.checkView.setChecked(expanded && hasSelection());

            // load playlist icon
            if (FavoritesManager.getPlaylistName(itemHolder.itemView.getContext()).equals(playlist.getMediaId()))
                itemHolder.imageView.setImageBitmap(nowPlayingBitmap);
            else
                itemHolder.imageView.setImageBitmap(playlistBitmap);
        } else {
            // Steps past the header so position indexes the shown songs. toSourcePosition then
            // maps it into items.
            if (album != null || playlist != null)
                position--;
            Song item = items.get(toSourcePosition(position));

            itemHolder.titleView.setText(item.getMediaId());
            // selectedIndex counts songs without the header, which is why this comparison comes
            // after the decrement.
            if (position == selectedIndex) {
                itemHolder.titleView.setTextColor(ContextCompat.getColor(itemHolder.itemView.getContext(), R.color.selected_text));
            } else {
                itemHolder.titleView.setTextColor(ContextCompat.getColor(itemHolder.itemView.getContext(), R.color.default_text));
            }
            itemHolder.subtitleView.setText(item.getArtist());
            itemHolder.countView.setText(MediaUtils.formatDuration(item.getDuration()));

            // Plain lists and all-songs entries show artwork for each song. Real albums show a
            // track number column instead.
            if (album == null || album.getAllSongsOfArtist()) {
                AsyncImageDrawable.loadImage(itemHolder.itemView.getResources(), defaultSongBitmap,
                        item.getUri(), itemHolder.imageView);
            } else {
                // The track number is the row's 1-based position among the shown songs.
                itemHolder.detailView.setText(NumberFormat.getInstance().format(position + 1));

                // set track number padding
                Rect bounds = new Rect();
                // Sizes the column for the widest number. With 123 rows, "123" is measured,
                // widened by 30% and given the padding dimension, so every row lines up.
                String maxWidth = "" + getItemCount();
                itemHolder.detailView.getPaint().getTextBounds(maxWidth, 0, maxWidth.length(), bounds);
                itemHolder.detailView.setWidth((int) (bounds.width() * 1.3 + itemHolder.itemView.getContext().getResources().getDimension(R.dimen.track_number_padding)));
            }

            // In album mode, when all songs share one artist, the subtitle is hidden because the
            // header already shows that artist.
            if (album != null && allSameAlbum) {
                itemHolder.subtitleView.setVisibility(View.GONE);
            } else {
                itemHolder.subtitleView.setVisibility(View.VISIBLE);
            }
            itemHolder.item = item;
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // An empty list stays at zero, so the empty view shows instead of a lone header.
        if (count != 0)
            count += (album != null || playlist != null) ? 1 : 0;
        return count;
    }

    @Override
    public long getItemId(int position) {
        if (album == null && playlist == null) {
            return super.getItemId(position);
        } else {
            // The header gets id -1. Focus saved on the header is therefore stored as -1, and
            // ScrollableListFragment then reports nothing to restore.
            return position == 0 ? -1 : super.getItemId(position - 1);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View types: 2 for the header, 1 for album songs with a track number, 0 for all other
        // rows.
        int type = 0;
        if (position == 0 && (album != null || playlist != null))
            type = 2;
        else if (album != null && (!album.getAllSongsOfArtist()))
            type = 1;
        return type;
    }

    @Override
    public int getSelectedIndex() {
        int position = selectedIndex;
        // Converts from song positions to adapter positions by adding the header, while -1 stays
        // -1.
        if (position != -1)
            position += (album != null || playlist != null) ? 1 : 0;
        return position;
    }

    @Override
    protected void onChildrenLoaded(List<MediaBrowserCompat.MediaItem> children) {
        // Items are cleared even when children is null, which leaves the list empty.
        items.clear();
        if (children != null) {
            filteredPositions.clear();

            if ((musicGroup != null && album != null) || playlist != null) {
                // Entry 0 stands for the header slot and comes before the song indices. In album
                // mode it is added only when a group is set.
                filteredPositions.add(0);
            }

            for (int i = 0; i < children.size(); i++) {
                MediaBrowserCompat.MediaItem item = children.get(i);
                Song song = new Song();
                song.restoreFromMediaItem(item);
                items.add(song);

                // Records the index of each song that matches the current group.
                if (musicGroup != null && musicGroup.matchesEntity(song))
                    filteredPositions.add(i);

                // Collects each distinct index letter once, in the order first seen.
                if (!initials.contains(song.getIndexLetter()))
                    initials.add(song.getIndexLetter());
            }
            dataSet = true;
        }

        // update playlist song count
        if (playlist != null) {
            // With a group set, the playlist count is the number of filtered entries without the
            // header entry; otherwise it is all songs.
            playlist.setSongCount((musicGroup == null ? items.size() : filteredPositions.size() - 1));
        }

        // The flag and the selection must be ready before notifyDataSetChanged rebinds the rows.
        updateSameAlbumFlag();
        selectedIndex = findSelectedIndex(true);
        notifyDataSetChanged();

        // The listener receives the adapter position, including the header offset.
        if (hasSelection())
            selectionListener.onPositionSelected(getSelectedIndex());
    }

    private void updateSameAlbumFlag() {
        allSameAlbum = true;

        if (items.size() > 0) {
            // Compares each song's artist hash with the first song's. An empty list leaves the
            // flag true.
            int artistHash = items.get(0).getArtist().hashCode();

            for (Song song : items) {
                if (artistHash != song.getArtist().hashCode()) {
                    allSameAlbum = false;
                    break;
                }
            }
        }
    }

    @Override
    public boolean setGroup(MusicGroup group) {
        boolean changed = super.setGroup(group);
        if (changed) {
            if (album != null || playlist != null)
                filteredPositions.add(0, 0);
        }
        // The selection and the rows are refreshed even when the group did not change.
        selectedIndex = findSelectedIndex(true);
        notifyDataSetChanged();
        return changed;
    }
}
