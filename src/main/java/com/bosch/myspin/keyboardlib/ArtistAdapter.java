/*
 * Fills a flat list of artists from media-browser children, each row showing the artist name, its
 * album count and a fixed artist icon. onChildrenLoaded builds Artist objects, records in
 * filteredPositions the ones matching the active MusicGroup, and gathers their index letters. It
 * then recomputes the selected row and notifies the selection listener, while bindItem maps rows
 * back to source artists through toSourcePosition. There is no header row, so filter positions are
 * used exactly as built.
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
import android.widget.ImageView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.music.datatypes.Artist;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying list of artists.
 */
public class ArtistAdapter extends MusicGroupAdapter<Artist> {

    /**
     * Create adapter for filling list with {@link Artist} data.
     *
     * @param context         the context.
     * @param mediaBrowser    the media browser.
     * @param mediaId         the media id of the list to display.
     * @param clickListener   notification receiver for item clicks.
     * @param selectionListener notification receiver for positions of selected items.
     */
    public ArtistAdapter(Context context, MediaBrowserCompat mediaBrowser, String mediaId,
                         ItemClickListener<Artist> clickListener, SelectionListener selectionListener) {
        super(mediaBrowser, mediaId, clickListener, selectionListener);

        // One tinted icon is decoded here and shared by every row.
        artistIcon = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_artist), ContextCompat.getColor(context, R.color.icon_tint));
    }

    @Override
    public int getItemViewType(int position) {
            // Every artist row uses the same layout, so the view type is always 0.
            return 0;
    }

    @Override
    public void onBindViewHolder(ScrollViewHolder<Artist, Artist> holder, int position) {
        bindItem((ScrollViewHolder) holder, position);
    }

    @Override
    public void bindItem(ScrollViewHolder holder, int position) {
        MusicGroupAdapter.ItemHolder viewHolder = (MusicGroupAdapter.ItemHolder) holder;

        // Row positions pass through toSourcePosition, so that with a group filter only matching
        // artists appear.
        Artist artist = (Artist) ((ArrayList) items).get(toSourcePosition(position));
        viewHolder.titleView.setText(artist.getMediaId());
        // Both branches set a color because reused holders keep the previous row's color.
        if(position == getSelectedIndex()) {
            viewHolder.titleView.setTextColor(
                    ContextCompat.getColor(viewHolder.itemView.getContext(),
                                      R.color.text_selected));
        } else {
            viewHolder.titleView.setTextColor(
                    ContextCompat.getColor(viewHolder.itemView.getContext(),
                                      R.color.text_default));
        }
        // The singular string is used only for exactly one album, and the plural for any other
        // count including 0.
        String albumCountText = viewHolder.itemView.getContext().getString(artist.getAlbumCount() == 1 ?
                                                                                   R.string.album_count_one
                                                                                   : R.string.album_count_other,
                                                                           Integer.toString(artist.getAlbumCount()));
        viewHolder.countView.setText(albumCountText);
        // The subtitle is hidden on every artist row.
        viewHolder.subtitleView.setVisibility(View.GONE);
        viewHolder.imageView.setImageBitmap(artistIcon);
        // FIT_CENTER scales the whole icon to fit inside the image view.
        viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        viewHolder.item = artist;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onChildrenLoaded(List list) {
        // Only the filter is reset; each loaded artist is appended to items, and its index i is
        // recorded when it matches the current group.
        filteredPositions.clear();
        for (int i = 0; i < list.size(); i++) {
            MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) list.get(i);

            Artist artist = new Artist();
            artist.restoreFromMediaItem(item);
            ((ArrayList) items).add(artist);
            if (musicGroup != null && musicGroup.matchesEntity(artist)) {
                filteredPositions.add(i);
            }

            // The distinct index letters feed GroupAdapter, which expands the letter groups that
            // are present.
            if (!initials.contains(artist.getIndexLetter()))
                initials.add(artist.getIndexLetter());
        }

        // Marks the data as loaded before the selection lookup and the redraw.
        dataSet = true;

        selectedIndex = findSelectedIndex(true);

        notifyDataSetChanged();
        if (hasSelection()) {
            selectionListener.onPositionSelected(getSelectedIndex());
        }
    }

    @Override
    public boolean setGroup(MusicGroup group) {
        boolean filtered = super.setGroup(group);
        // A new group changes which rows exist, so the selected row is recomputed after the
        // superclass applies the group.
        selectedIndex = findSelectedIndex(true);
        return filtered;
    }


    private final Bitmap artistIcon;
}
