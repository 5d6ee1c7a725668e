/*
 * Shows artists from a media-browser subscription, one row per artist, with no header. Adapter
 * positions equal items indexes, so the selection needs no shift. onChildrenLoaded turns each
 * MediaItem into an Artist, appends it, recomputes the selection, refreshes the list and reports
 * the selection to the listener.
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
import com.bosch.myspin.virtualapps.music.datatypes.Artist;

import java.util.List;

public class ArtistListAdapter extends MediaListAdapter<Artist> {

    private final Bitmap placeholderBitmap;

    public ArtistListAdapter(Context context, MediaBrowserCompat browser, String browserId, ItemClickListener<Artist> listener, SelectionListener selectionListener) {
        super(browser, browserId, listener, selectionListener);
        // Every row shows this tinted placeholder; no artwork is loaded.
        placeholderBitmap = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.artist_placeholder), ContextCompat.getColor(context, R.color.iconTint));
    }

    @Override
    public void onBindViewHolder(ScrollViewHolder<Artist, Artist> holder, int position) {
        bindItem((ScrollViewHolder) holder, position);
    }

    @Override
    public void bindItem(ScrollViewHolder holder, int position) {
        MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
        // The position is used directly as the items index because there is no header row.
        final Artist item = (Artist) items.get(position);
        // Stored so a click on the row hands this artist to the click listener.
        musicViewHolder.item = item;
        musicViewHolder.titleView.setText(item.getMediaId());
        if (position == getSelectedPosition()) {
            musicViewHolder.titleView.setTextColor(ContextCompat.getColor(musicViewHolder.itemView.getContext(), R.color.selectedText));
        } else {
            musicViewHolder.titleView.setTextColor(ContextCompat.getColor(musicViewHolder.itemView.getContext(), R.color.defaultText));
        }
        // A count of 1 uses the singular string and any other count uses the plural.
        final String secondary = musicViewHolder.itemView.getContext().getString(item.getAlbumCount() == 1 ? R.string.albumCountSingular : R.string.albumCountPlural, Integer.toString(item.getAlbumCount()));
        musicViewHolder.countView.setText(secondary);
        // Artist rows never show a subtitle.
        musicViewHolder.subtitleView.setVisibility(View.GONE);
        musicViewHolder.imageView.setImageBitmap(placeholderBitmap);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the plain row layout is used, so the section and empty layouts are never created
        // here.
        return ItemHolder;
    }

    @Override
    protected void onChildrenLoaded(List children) {
        for (int i = 0; i < children.size(); i++) {
            MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) children.get(i);
            Artist itemEntity = new Artist();
            itemEntity.restoreFromMediaItem(item);
            items.add(itemEntity);
        }
        dataSet = true;
        // Recomputed because the selected media id may have arrived before the children.
        selectedPosition = findSelectedPosition();
        notifyDataSetChanged();
        if(hasSelection()) {
            selectionListener.onPositionSelected(getSelectedPosition());
        }
    }

    @Override
    public int getSelectedPosition() {
        // Returned unshifted, since index and adapter position are the same.
        return selectedPosition;
    }
}
