/*
 * Shows the playlists returned by the media browser together with their song counts.
 * onChildrenLoaded replaces the list and, when the first playlist is the favorites playlist,
 * renames it to the favorites title and marks it enabled. It then recomputes the selected position
 * and reports it. bindItem uses the row position directly as the index into items and shows the
 * favorite icon for the enabled entry.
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
import com.bosch.myspin.virtualapps.music.datatypes.Playlist;
import com.bosch.myspin.virtualapps.music.service.FavoritesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying list of playlists.
 */
public class PlaylistAdapter extends MediaListAdapter<Playlist> {

    /**
     * Create adapter for filling list with {@link Playlist} data.
     *
     * @param context         the context.
     * @param mediaBrowser    the media browser.
     * @param mediaId         the media id of the list to display.
     * @param clickListener   notification receiver for item clicks.
     * @param selectionListener notification receiver for positions of selected items.
     */
    public PlaylistAdapter(Context context, MediaBrowserCompat mediaBrowser, String mediaId,
                           ItemClickListener<Playlist> clickListener, SelectionListener selectionListener) {
        super(mediaBrowser, mediaId, clickListener, selectionListener);

        defaultIcon = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_playlist), ContextCompat.getColor(context, R.color.icon_tint));
        selectedIcon = MediaUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_playlist_favorite), ContextCompat.getColor(context, R.color.icon_tint));
        // favoritesName identifies the favorites playlist by media id, and favoritesTitle is the
        // label shown in its place.
        favoritesName = FavoritesManager.getPlaylistName(context);
        favoritesTitle = context.getString(R.string.favorites_title);
    }

    @Override
    public void onBindViewHolder(ScrollViewHolder<Playlist, Playlist> holder, int position) {
        bindItem((ScrollViewHolder) holder, position);
    }

    @Override
    public void bindItem(ScrollViewHolder holder, int position) {
        MusicViewHolder viewHolder = (MusicViewHolder) holder;
        // No filter or header applies, so the row position equals the index in items.
        Playlist playlist = (Playlist) ((ArrayList) items).get(position);

        viewHolder.titleView.setText(playlist.getMediaId());
        // Both colors are set because reused holders keep their last color.
        if (position == getSelectedPosition()) {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(),
                                                              R.color.text_selected));
        } else {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(viewHolder.itemView.getContext(),
                                                              R.color.text_default));
        }

        // The singular string is used only for exactly one song.
        String songCountText = viewHolder.itemView.getContext().getString(playlist.getSongCount() == 1
                                                                                  ? R.string.song_count_one
                                                                                  : R.string.song_count_other,
                                                                          Integer.toString(playlist.getSongCount()));
        viewHolder.countView.setText(songCountText);
        viewHolder.subtitleView.setVisibility(View.GONE);
        // The enabled flag is set only on the favorites entry in onChildrenLoaded, so only that
        // row gets the favorite icon.
        if (playlist.isEnabled()) {
            viewHolder.imageView.setImageBitmap(selectedIcon);
        } else {
            viewHolder.imageView.setImageBitmap(defaultIcon);
        }
        viewHolder.item = playlist;
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected void onChildrenLoaded(List list) {
        ((ArrayList) items).clear();
        // items was just cleared, so each load replaces the list instead of appending to it.
        for (int i = 0; i < list.size(); i++) {
            MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) list.get(i);

            Playlist playlist = new Playlist();
            playlist.restoreFromMediaItem(item);
            ((ArrayList) items).add(playlist);

            // Only the first entry is compared; if its media id equals the favorites name, it is
            // shown as favoritesTitle and flagged enabled, after which its media id no longer
            // equals favoritesName.
            if (i == 0 && favoritesName.equals(playlist.getMediaId())) {
                playlist.setMediaId(favoritesTitle);
                playlist.setEnabled(true);
            }
        }

        // dataSet is set before the lookup and the redraw; the listener is told only when a row is
        // selected.
        dataSet = true;
        selectedPosition = findSelectedPosition();
        notifyDataSetChanged();
        if (hasSelection()) {
            selectionListener.onPositionSelected(getSelectedPosition());
        }
    }

    /**
     * defaultIcon is used for ordinary playlists and selectedIcon for the favorites entry.
     */
    private final Bitmap defaultIcon;

    private final Bitmap selectedIcon;
    private String favoritesName;
    private String favoritesTitle;
}
