/*
 * Fills a list of albums from media-browser children and, when built with an artist, puts an
 * artist header row at position 0 ahead of the albums. onChildrenLoaded turns each MediaItem into
 * an Album, records in filteredPositions the ones that match the current MusicGroup, and collects
 * their index letters. bindItem then maps each row back to a source album through
 * toSourcePosition. When a group filter and an artist are both set, a leading 0 is pushed into
 * filteredPositions so the header row also has an entry. selectedIndex is recomputed after every
 * reload or group change.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.music.datatypes.Album;
import com.bosch.myspin.virtualapps.music.datatypes.Artist;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying list of albums.
 */
public class AlbumAdapter extends MusicGroupAdapter<Album> {

    /**
     * Create adapter for filling list with {@link Album} data.
     *
     * @param context         the context.
     * @param mediaBrowser    the media browser.
     * @param mediaId         the media id of the list to display.
     * @param clickListener   notification receiver for item clicks.
     * @param selectionListener notification receiver for positions of selected items.
     */
    public AlbumAdapter(Context context, MediaBrowserCompat mediaBrowser, String mediaId,
                        ItemClickListener<Album> clickListener, SelectionListener selectionListener) {
        // Without an artist there is no header row, so only the tinted cover placeholder is built
        // and artistIcon stays null.
        super(mediaBrowser, mediaId, clickListener, selectionListener);

        albumIcon = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_cover_placeholder), ContextCompat.getColor(context, R.color.icon_tint));
        artistIcon = null;
    }

    /**
     * Create adapter for filling list with {@link Album} data.
     *
     * @param context         the context.
     * @param mediaBrowser    the media browser.
     * @param mediaId         the media id of the list to display.
     * @param clickListener   notification receiver for item clicks.
     * @param artist        Artist containing the list.
     * @param selectionListener notification receiver for positions of selected items.
     */
    public AlbumAdapter(Context context, MediaBrowserCompat mediaBrowser, String mediaId,
                        ItemClickListener<Album> clickListener, Artist artist, SelectionListener selectionListener) {
        super(mediaBrowser, mediaId, clickListener, selectionListener);
        // A non-null artist turns on the header row in bindItem, getItemViewType, onChildrenLoaded
        // and setGroup.
        this.artist = artist;

        albumIcon = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_cover_placeholder), ContextCompat.getColor(context, R.color.icon_tint));
        // The header icon is decoded and tinted once here and reused on every bind of row 0.
        artistIcon = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_artist_header), ContextCompat.getColor(context, R.color.icon_tint));
    }

    @Override
    public void onBindViewHolder(ScrollViewHolder<Album, Album> holder, int position) {
        // The raw cast passes the typed RecyclerView callback to the untyped bindItem.
        bindItem((ScrollViewHolder) holder, position);
    }

    @Override
    public void bindItem(ScrollViewHolder holder, int position) {
        ItemHolder viewHolder = (ItemHolder) holder;

        // Header row: shows the artist's name, its album count, the artist icon and a fixed header
        // count label, and hides the check mark.
        if (artist != null && position == 0) {
            viewHolder.titleView.setText(artist.getMediaId());
            Context context = viewHolder.itemView.getContext();
            // Picks the singular string only when the count is exactly 1, so 1 gives
            // album_count_one while 0 or 4 give album_count_other, with the number passed as the
            // format argument.
            String albumCountText = context.getString(artist.getAlbumCount() == 1 ? R.string.album_count_one
                                                                                       : R.string.album_count_other,
                                                      Integer.toString(artist.getAlbumCount()));
            viewHolder.subtitleView.setText(albumCountText);
            viewHolder.imageView.setImageBitmap(artistIcon);
            viewHolder.checkView.setVisibility(View.GONE);
            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.countView.setText(context.getString(R.string.artist_header_count));
            // The header holder carries the album at toSourcePosition(0), so a click on the header
            // still delivers an Album.
            viewHolder.item = ((ArrayList) items).get(toSourcePosition(0));
        } else {

            // The row position goes through toSourcePosition so that a filtered list shows only
            // matching albums.
            Album album = (Album) ((ArrayList) items).get(toSourcePosition(position));
            viewHolder.titleView.setText(album.getMediaId());
            // Only the row equal to getSelectedIndex is highlighted; every other row is reset to
            // the default color because RecyclerView reuses holders.
            if(position == getSelectedIndex()) {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(),
                                                                    R.color.text_selected));
            } else {
                viewHolder.titleView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(),
                                                                    R.color.text_default));

            }

            // In the plain album list the subtitle names each album's artist; under an artist
            // header it is left unset and hidden below.
            if (artist == null) {
                viewHolder.subtitleView.setText(album.getArtist());
            }
            String songCountText = viewHolder.itemView.getContext().getString(album.getSongCount() == 1
                                                                                      ? R.string.song_count_one
                                                                                      : R.string.song_count_other,
                                                                              Integer.toString(album.getSongCount()));
            viewHolder.countView.setText(songCountText);
            // The tinted placeholder is passed with the album art URI so the image view has a
            // bitmap while the art loads.
            AsyncImageDrawable.loadImage(viewHolder.itemView.getResources(),
                                         albumIcon,
                                         album.getArtUri(),
                                         viewHolder.imageView);
            viewHolder.item = album;
            if (artist != null) {
                viewHolder.subtitleView.setVisibility(View.GONE);
                if (position == 0) {
                    viewHolder.imageView.setVisibility(View.GONE);
                }
            } else {
                // Visibility is set explicitly in both branches because a recycled holder keeps
                // whatever state its previous bind left.
                viewHolder.subtitleView.setVisibility(View.VISIBLE);
                viewHolder.imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 2 marks the artist header; every album row uses 0.
        if (artist != null && position == 0) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onChildrenLoaded(List list) {
        // Only the positions are rebuilt from scratch; each album read is appended to items.
        filteredPositions.clear();
        for (int i = 0; i < list.size(); i++) {
            MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) list.get(i);

            Album album = new Album();
            album.restoreFromMediaItem(item);
            ((ArrayList) items).add(album);
            // Index i is the album's place in this load, so for three albums matching at 0 and 2,
            // filteredPositions becomes [0, 2].
            if (musicGroup != null && musicGroup.matchesEntity(album)) {

                filteredPositions.add(i);
            }

            // initials gathers each distinct index letter; GroupAdapter reads it to decide which
            // letter groups to expand.
            if (!initials.contains(album.getIndexLetter()))
                initials.add(album.getIndexLetter());
        }

        // Prepending 0 gives the header row its own entry, so the example [0, 2] becomes [0, 0,
        // 2].
        if (musicGroup != null && artist != null)
            filteredPositions.add(0,0);

        // dataSet is set before the selection lookup and the redraw so both see the loaded data;
        // the listener is told only when something is selected.
        dataSet = true;
        selectedIndex = findSelectedIndex(true);
        notifyDataSetChanged();
        if (hasSelection()) {
            selectionListener.onPositionSelected(getSelectedIndex());
        }
    }

    @Override
    public boolean setGroup(MusicGroup group) {
        // The superclass applies the new group first; the header entry is then prepended as in
        // onChildrenLoaded, so both paths keep the same row layout.
        boolean filtered = super.setGroup(group);

        if (filtered && artist != null)
            filteredPositions.add(0,0);

        // The selected row can move or disappear when the filter changes, so it is looked up
        // again.
        selectedIndex = findSelectedIndex(true);
        return filtered;
    }

    /**
     * Placeholder passed for every album row when its art is loaded.
     */
    private final Bitmap albumIcon;
    private final Bitmap artistIcon;
    /**
     * Artist whose albums are listed; null for the plain album list.
     */
    private Artist artist;
}
