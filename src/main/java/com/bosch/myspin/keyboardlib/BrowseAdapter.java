/*
 * Shows the top browse level: a fixed now-playing row, then one row for each titled child of the
 * media browser root, and it tracks which category row matches the current media id. loadChildren
 * records the media id and subscribes to the root. When children arrive, it rebuilds the list,
 * recomputes selectedPosition through findPlayingIndex, and can replay that row through
 * playSelected. setMediaId changes the id later and recomputes the same selection. The shared
 * mediaId drives both binding (an enabled now-playing row, a checked category icon) and the
 * selection.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.adapter.BaseScrollAdapter;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.virtualapps.common.ui.CheckableTintableImageView;
import com.bosch.myspin.virtualapps.common.ui.ConstraintLayoutWithDisableState;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the initial list-level.
 * It contains a "now playing" item at the list top.
 */
public class BrowseAdapter extends BaseScrollAdapter<ListEntry, ListEntry> implements SelectionProvider {

    /**
     * Single shared sentinel for the now-playing row. bind, getItemId and findPlayingIndex
     * recognise it by reference (==), so it must be this exact instance and never an equal copy.
     * Its own title is never displayed, because bind shows the nowPlaying string resource instead.
     */
    private static final ListEntry nowPlayingItem = new ListEntry("", null);
    /**
     * Media id of the current playback context. Null means nothing is playing, which disables the
     * now-playing row and makes hasSelection false.
     */
    private String mediaId;
    /**
     * Index into items of the category row matching mediaId, counting the now-playing row as 0, or
     * -1 when no row matches.
     */
    private int selectedPosition = -1;

    @NonNull
    @Override
    public ScrollViewHolder<ListEntry, ListEntry> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    private class ItemHolder extends ScrollViewHolder<ListEntry, ListEntry> {

        private CheckableTintableImageView iconView;
        private TextView titleView;

        private ListEntry item;

        private ItemHolder(ConstraintLayoutWithDisableState item) {
            super(item);
            item.setId(View.generateViewId());
            item.setFocusable(true);
            // Rows take their fixed height from ScreenHelper rather than from the inflated layout.
            item.getLayoutParams().height = (int) ScreenHelper.getRowHeight();
            titleView = item.findViewById(R.id.browseItemTitle);
            iconView = item.findViewById(R.id.browseItemIcon);
        }

        @Override
        public void bind(Context context, ListEntry listEntry, ItemClickListener<ListEntry> listener) {
            this.clickListener = listener;
            item = listEntry;

            // Identity check, so only the sentinel instance gets the now-playing styling.
            if (listEntry == nowPlayingItem) {
                itemView.setBackgroundResource(R.drawable.now_playing_background);
                // This is the same key that getItemId hashes for this row's stable id.
                iconView.setImageResource(MediaCategories.categoryIcons.get("__now_playing__"));
                iconView.setChecked(false);

                if (mediaId != null) {
                    // Active / enabled button
                    ((ConstraintLayoutWithDisableState)itemView).setDisabled(false);
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.textNormal));
                    iconView.setAlpha(1f);
                    itemView.setOnClickListener(this);
                } else {
                    // Disabled button
                    ((ConstraintLayoutWithDisableState)itemView).setDisabled(true);
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.textDisabled));
                    iconView.setAlpha(0.3f);
                    itemView.setOnClickListener(null);
                }

            } else {
                if (listEntry.getMediaItem() != null && listEntry.getMediaItem().getMediaId() != null) {
                    String id = listEntry.getMediaItem().getMediaId();
                    itemView.setBackgroundResource(R.drawable.category_background);
                    // The category icon is looked up with the row's media id as the key.
                    iconView.setImageResource(MediaCategories.categoryIcons.get(id));
                    // A category is checked when MediaPaths.isCategoryMatch pairs the current
                    // mediaId with this row's id. findPlayingIndex uses the same test to pick
                    // selectedPosition, so the checked row and the selected index agree.
                    if (MediaPaths.isCategoryMatch(mediaId, id)) {
                        // Checked button
                        iconView.setChecked(true);
                        titleView.setTextColor(ContextCompat.getColor(context, R.color.textSelected));
                    } else {
                        // Normal button
                        iconView.setChecked(false);
                        titleView.setTextColor(ContextCompat.getColor(context, R.color.textNormal));
                    }
                    itemView.setOnClickListener(this);
                    // Active / enabled button
                    ((ConstraintLayoutWithDisableState)itemView).setDisabled(false);
                }
            }

            if(listEntry == nowPlayingItem) {
                titleView.setText(context.getString(R.string.nowPlaying));
            } else {
                titleView.setText(listEntry.getTitle());
            }
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // Reports the entry stored by the latest bind, so a recycled holder reports what
                // it currently shows.
                clickListener.onItemClick(item);
            }
        }
    }

    public BrowseAdapter(ItemClickListener<ListEntry> listener) {
        super(listener);
    }

    /**
     * mediaId takes parentId at once, before any children arrive. The subscription itself uses
     * ownMediaBrowser.getRoot(), not parentId.
     */
    public void loadChildren(MediaBrowserCompat ownMediaBrowser, String parentId, final boolean playWhenLoaded) {
        mediaId = parentId;
        ownMediaBrowser.subscribe(ownMediaBrowser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
                handleChildren(parentId, children);
            }

            @Override
            public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children, @NonNull Bundle options) {
                handleChildren(parentId, children);
            }

            private void handleChildren(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                // Only a delivery for the root replaces the list. The sentinel goes in first and
                // children without a title are dropped, so a row's position is not its index in
                // children.
                if (parentId.equals(ownMediaBrowser.getRoot())) {
                    List<ListEntry> items = new ArrayList<>();
                    items.add(nowPlayingItem);

                    for (MediaBrowserCompat.MediaItem item : children) {
                        CharSequence text = item.getDescription().getTitle();
                        if (text != null)
                            items.add(new ListEntry(text.toString(), item));
                    }
                    setItems(items);
                }

                // The selection is recomputed on every delivery, even one that left items
                // unchanged; with playWhenLoaded set, the matched row is then replayed through the
                // listener.
                selectedPosition = findPlayingIndex();
                if (playWhenLoaded) {
                    playSelected();
                }
            }
        });
    }

    public ListEntry getNowPlayingItem() {
        return nowPlayingItem;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids: the sentinel uses the hash of "__now_playing__", and other entries use
        // ListEntry.getItemKey, which is -1 when the entry has no media id.
        return items.get(position) == nowPlayingItem ? "__now_playing__".hashCode() : items.get(position).getItemKey();
    }

    public ScrollViewHolder<ListEntry, ListEntry> createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder((ConstraintLayoutWithDisableState) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.browse_item, parent, false));

    }

    private int findPlayingIndex() {
        int index = -1;
        // The loop does not break, so when several rows match, the last one wins. Example: items
        // [now playing, A, B] with mediaId matching B's category gives 2.
        for (int i = 0; i < items.size() && i != -1; i++) {
            ListEntry entry = items.get(i);
            MediaBrowserCompat.MediaItem mediaItem = entry.getMediaItem();
            if (entry != nowPlayingItem && mediaItem != null) {
                String cat = mediaItem.getMediaId();
                if (cat != null && MediaPaths.isCategoryMatch(mediaId, cat)) {
                    index = i;
                }
            }
        }

        return index;
    }

    @Override
    public boolean hasSelection() {
        // A selection exists as soon as a media id is known, even when no row matches and
        // getSelectedIndex returns -1.
        return mediaId != null;
    }

    @Override
    public int getSelectedIndex() {
        return selectedPosition;
    }

    @Override
    public MusicEntity getSelectedItem() {
        return null;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId, boolean notify) {
        this.mediaId = mediaId;
        // Rows are redrawn so checked icons and the now-playing row follow the new id, and then
        // the selected index is searched again.
        notifyDataSetChanged();
        selectedPosition = findPlayingIndex();
    }

    public void playSelected() {
        // Nothing happens when no row matched; otherwise the matched category entry goes to the
        // click listener exactly as if the user had tapped it.
        if (selectedPosition != -1) {
            ListEntry selectedItem = items.get(selectedPosition);
            listener.onItemClick(selectedItem);
        }
    }

}
