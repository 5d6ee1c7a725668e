/*
 * Shows albums from a media-browser subscription as a list, with an optional artist header row at
 * position 0. When an artist is given, each adapter position is one more than its index in items.
 * getItemCount, getItemViewType, getItemId, getSelectedPosition and bindItem all apply that same
 * shift and must stay in step. onChildrenLoaded turns each MediaItem into an Album and appends it.
 * It then recomputes the selection, refreshes the list and reports the selected adapter position
 * to the selection listener.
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

import java.util.List;

public class AlbumListAdapter extends MediaListAdapter<Album> {

    /**
     * Null when the first constructor is used; when it is set, the extra header row is added.
     */
    private Artist artist;

    /**
     * Stays null in the first constructor; it is only drawn in the header row, which exists only
     * when artist is set.
     */
    private final Bitmap headerBitmap;
    /**
     * Tinted with iconTint and passed to AsyncImageDrawable.loadImage together with each album's
     * art URI.
     */
    private final Bitmap placeholderBitmap;

    public AlbumListAdapter(Context context, MediaBrowserCompat browser, String browserId, ItemClickListener<Album> listener, SelectionListener selectionListener) {
        super(browser, browserId, listener, selectionListener);
        placeholderBitmap = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.album_placeholder), ContextCompat.getColor(context, R.color.iconTint));
        headerBitmap = null;
    }

    public AlbumListAdapter(Context context, MediaBrowserCompat browser, String browserId, ItemClickListener<Album> listener, Artist artist, SelectionListener selectionListener) {
        super(browser, browserId, listener, selectionListener);
        this.artist = artist;

        placeholderBitmap = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.album_placeholder), ContextCompat.getColor(context, R.color.iconTint));
        headerBitmap = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.artist_header), ContextCompat.getColor(context, R.color.iconTint));
    }

    @Override
    public void onBindViewHolder(ScrollViewHolder<Album, Album> holder, int position) {
        // The raw cast lets the typed RecyclerView callback reach the untyped bindItem.
        bindItem((ScrollViewHolder) holder, position);
    }

    @Override
    public void bindItem(ScrollViewHolder holder, int position) {
        MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
        // Adapter row 0 is the header only when an artist was supplied.
        if (artist != null && position == 0) {
            musicViewHolder.titleView.setText(artist.getMediaId());
            // A count of 1 picks albumCountSingular and any other count picks the plural; for
            // example, 3 gives albumCountPlural with "3".
            String subtitle = musicViewHolder.itemView.getContext().getString(artist.getAlbumCount() == 1 ? R.string.albumCountSingular : R.string.albumCountPlural, Integer.toString(artist.getAlbumCount()));
            musicViewHolder.subtitleView.setText(subtitle);
            musicViewHolder.imageView.setImageBitmap(headerBitmap);
        } else {
            // getSelectedPosition is already shifted, so it is compared before the decrement
            // below; for example, selectedPosition 2 with an artist matches adapter row 3.
            if (position == getSelectedPosition()) {
                musicViewHolder.titleView.setTextColor(ContextCompat.getColor(musicViewHolder.itemView.getContext(), R.color.selectedText));
            } else {
                musicViewHolder.titleView.setTextColor(ContextCompat.getColor(musicViewHolder.itemView.getContext(), R.color.defaultText));
            }
            // the artist header occupies the first row
            if (artist != null) {
                // For example, adapter row 1 becomes items index 0.
                position--;
            }
            final Album album = (Album) items.get(position);

            musicViewHolder.titleView.setText(album.getMediaId());

            // The artist name is only written without a header; with a header the subtitle is
            // hidden further down.
            if (artist == null) {
                musicViewHolder.subtitleView.setText(album.getArtist());
            }

            final String secondary = musicViewHolder.itemView.getContext().getString(album.getSongCount() == 1 ? R.string.songCountSingular : R.string.songCountPlural, Integer.toString(album.getSongCount()));
            musicViewHolder.countView.setText(secondary);
            AsyncImageDrawable.loadImage(musicViewHolder.itemView.getResources(), placeholderBitmap, album.getArtUri(), musicViewHolder.imageView);

            // Stored so a click on the row hands this album to the click listener.
            musicViewHolder.item = album;

            // Visibility is set on every bind because RecyclerView reuses holders between rows.
            if (artist != null) {
                musicViewHolder.subtitleView.setVisibility(View.GONE);
                musicViewHolder.imageView.setVisibility(View.VISIBLE);
            } else {
                musicViewHolder.subtitleView.setVisibility(View.VISIBLE);
                musicViewHolder.imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        // An empty list gets no header row either.
        if (itemCount == 0) {
            return itemCount;
        }
        // For example, 5 albums with an artist give 6 rows.
        return itemCount + ((artist == null) ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (artist != null && position == 0) {
            // SectionHolder makes createItemViewHolder inflate the taller section layout.
            return SectionHolder;
        }
        return ItemHolder;
    }

    @Override
    public long getItemId(int position) {
        if (artist != null) {
            if (position == 0) {
                // The header has the fixed id -1, the same value the base class returns for an
                // empty list.
                return -1;
            } else {
                return super.getItemId(position - 1);
            }
        } else {
            return super.getItemId(position);
        }

    }

    @Override
    protected void onChildrenLoaded(List children) {
        for (int i = 0; i < children.size(); i++) {
            MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) children.get(i);
            Album album = new Album();
            album.restoreFromMediaItem(item);
            // Children are appended to the items that are already there.
            items.add(album);
        }
        dataSet = true;
        // Recomputed here because the selected media id may have been set before any items
        // arrived.
        selectedPosition = findSelectedPosition();
        notifyDataSetChanged();
        if(hasSelection()) {
            // The listener receives the shifted adapter position, not the items index.
            selectionListener.onPositionSelected(getSelectedPosition());
        }
    }

    @Override
    public int getSelectedPosition() {
        int position = selectedPosition;
        // shift by the artist header row
        if (position != -1) {
            if (artist != null) {
                // For example, items index 0 becomes adapter row 1 under the header.
                position = position + 1;
            }
        }
        return position;
    }
}
