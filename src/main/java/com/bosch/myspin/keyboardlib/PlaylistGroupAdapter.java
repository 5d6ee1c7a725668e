/*
 * Lists playlists from a media browser in a scrolling group. When the children arrive,
 * onChildrenLoaded turns each media item into a Playlist and drops a leading now-playing entry. It
 * records which kept items match the current music group and collects index letters, then
 * recomputes the selection and refreshes. bindItem maps each shown position back to a stored
 * playlist and paints its title, song count, highlight colour and icon; setGroup changes the
 * filter and recomputes the selection.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;
import com.bosch.myspin.virtualapps.music.datatypes.Playlist;
import com.bosch.myspin.virtualapps.music.service.FavoritesManager;

import java.util.List;

/**
 * Playlist list. The row title shows the playlist's media id.
 */
public class PlaylistGroupAdapter extends MusicGroupAdapter<Playlist> {

    /**
     * Read once in the constructor and compared against the first child's media id on every load.
     */
    private String nowPlayingLabel;
    private final Bitmap defaultIcon;
    /**
     * Shown for playlists whose isEnabled returns true; defaultIcon is shown for all others.
     */
    private final Bitmap playingIcon;

    @Override
    public void onBindViewHolder(@NonNull ScrollViewHolder<Playlist, Playlist> holder, int position) {
        // Every row is bound through bindItem with the displayed position.
        bindItem((ScrollViewHolder) holder, position);
    }

    public PlaylistGroupAdapter(Context context, MediaBrowserCompat browserCompat, String mediaId, ItemClickListener<Playlist> listener, SelectionListener selectionListener) {
        super(browserCompat, mediaId, listener, selectionListener);
        // Decoded and tinted once here and shared by all rows.
        defaultIcon = MediaUtils.tintBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.playlist_default_icon), ContextCompat.getColor(context, R.color.iconTint));
        playingIcon = MediaUtils.tintBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.playlist_highlight_icon), ContextCompat.getColor(context, R.color.iconTint));
        // Used to recognise and skip the first child when it is the now-playing playlist.
        nowPlayingLabel = FavoritesManager.getPlaylistName(context);
    }

    @Override
    public void bindItem(ScrollViewHolder h, int position) {
        ItemHolder holder = (ItemHolder) h;
        // position counts the rows shown, so it is mapped through toSourcePosition before indexing
        // items.
        Playlist item = items.get(toSourcePosition(position));
        holder.titleView.setText(item.getMediaId());

        int checked = getSelectedIndex();
        // Both values are displayed positions, so the highlight follows the filtered list.
        if (position == checked) {
            holder.titleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.textSelected));
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.textNormal));
        }

        // The singular string is used only for exactly 1. Zero uses the plural form.
        String s = holder.itemView.getContext().getString(
                item.getSongCount() == 1 ? R.string.songCountOne : R.string.songCountMany,
                Integer.toString(item.getSongCount()));
        holder.countView.setText(s);
        // The subtitle is always hidden in this list.
        holder.subtitleView.setVisibility(View.GONE);

        if (item.isEnabled()) {
            holder.imageView.setImageBitmap(playingIcon);
        } else {
            holder.imageView.setImageBitmap(defaultIcon);
        }

        // Set last; until it is set, onClick ignores taps on this holder.
        holder.item = item;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onChildrenLoaded(List children) {
        // items and filteredPositions are rebuilt from scratch, but initials are not cleared.
        // Letters from earlier loads therefore remain.
        filteredPositions.clear();
        items.clear();
        // Example: children [nowPlayingLabel, Rock, Jazz], with only Jazz matching the group, give
        // items [Rock, Jazz] and filteredPositions [1].
        for (int i = 0; i < children.size(); i++) {
            MediaBrowserCompat.MediaItem item = (MediaBrowserCompat.MediaItem) children.get(i);
            Playlist playlist = new Playlist();
            playlist.restoreFromMediaItem(item);

            // Exclude "Now Playing" playlist
            if (i != 0 || !nowPlayingLabel.equals(playlist.getMediaId())) {

                // Reached for every child except a first one named nowPlayingLabel. A later child
                // with that name is kept.
                items.add(playlist);
                // Without a group, nothing is added to filteredPositions.
                if (musicGroup != null && musicGroup.matchesEntity(playlist)) {
                    // Indexes are taken after exclusions, so they point into items and stay
                    // ascending.
                    filteredPositions.add(items.size() - 1);
                }
                // The contains check keeps each letter only once in initials.
                if (!initials.contains(playlist.getIndexLetter())) {
                    initials.add(playlist.getIndexLetter());
                }
            }
        }

        dataSet = true;
        // Selection is recomputed on the new list before the refresh and the listener call.
        selectedIndex = findSelectedIndex(true);
        notifyDataSetChanged();

        if (hasSelection()) {
            // The listener gets the displayed position, and is called only when a selection was
            // found.
            selectionListener.onPositionSelected(getSelectedIndex());
        }
    }

    @Override
    public boolean setGroup(MusicGroup group) {
        // The base class applies the group first, so findSelectedIndex sees the new filter; the
        // base call's return value is passed through unchanged.
        boolean ret = super.setGroup(group);
        // The filtered positions may have changed, and selectedIndex is a filtered position, so it
        // is recomputed.
        selectedIndex = findSelectedIndex(true);

        return ret;
    }

}
