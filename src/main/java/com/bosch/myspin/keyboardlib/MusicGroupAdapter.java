/*
 * Base adapter for music lists that can be narrowed to a MusicGroup and that track a selected row
 * found from a filter text. When a group is set, filteredPositions holds the source indices of
 * matching items, getItemCount switches to its size, and toSourcePosition maps display positions
 * back to items; with no group, the two coincide. setFilter stores the text, finds the row whose
 * title ends it through findSelectedIndex, and reports that row to the selection listener.
 * getMusicGroup can switch the group to the one that owns the matched item. createItemViewHolder
 * builds ItemHolder rows for view types 0 to 2.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.common.ui.CheckableTintableImageView;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class MusicGroupAdapter<T extends MusicEntity> extends MediaBrowseAdapter<T> implements SelectionProvider {

    /**
     * Position in the displayed list (filtered when a group is set), not in items, with -1 meaning
     * no selection. getSelectedItem converts it with toSourcePosition.
     */
    int selectedIndex = -1;
    /**
     * When non-null, display positions are resolved through filteredPositions, which setGroup
     * rebuilds.
     */
    MusicGroup musicGroup;
    /**
     * Ascending source indices of the items that match musicGroup, as built by setGroup.
     */
    List<Integer> filteredPositions = new ArrayList<>();
    boolean expanded;
    Set<Character> initials = new HashSet<>();
    /**
     * Matched against item titles with endsWith to find the selected row; while it is null, no row
     * is selected by findSelectedIndex.
     */
    private String filterText;

    MusicGroupAdapter(MediaBrowserCompat browserCompat, String mediaId, ItemClickListener<T> listener, SelectionListener selectionListener) {
        super(browserCompat, mediaId, listener, selectionListener);
    }

    /**
     * The scan does not break, so the last title that filterText ends with wins. With filtered
     * true and a group set, the result is an index into filteredPositions (a display position);
     * otherwise it is an index into items. Example: filterText "Hard Rock" with filtered slots
     * titled ["Pop", "Rock"] gives 1.
     */
    int findSelectedIndex(boolean filtered) {
        int index = -1;
        if (filterText != null) {
            if (filtered && musicGroup != null) {
                for (int i = 0; i < filteredPositions.size(); i++) {
                    int pos = filteredPositions.get(i);
                    if (filterText.endsWith(items.get(pos).getTitle())) {
                        index = i;
                    }
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if (filterText.endsWith(items.get(i).getTitle())) {
                        index = i;
                    }
                }
            }
        }

        return index;
    }

    @Override
    public boolean hasSelection() {
        return selectedIndex != -1;
    }

    @Override
    public MusicEntity getSelectedItem() {
        return selectedIndex != -1 ? items.get(toSourcePosition(selectedIndex)) : null;
    }

    public void setFilter(String filter, boolean expanded) {
        // Null-aware inequality of the old and new text: true when exactly one of them is null, or
        // when both are set but differ.
        boolean filterChanged = this.filterText == null && filter != null || this.filterText != null && filter == null ||
                this.filterText != null && !this.filterText.equals(filter);
        boolean expandedChanged = this.expanded != expanded;

        if (filterChanged) {
            filterText = filter;

            // The selection is searched in display positions so it can go straight to the
            // selection listener.
            selectedIndex = findSelectedIndex(true);
            if (selectedIndex != -1) {
                selectionListener.onPositionSelected(getSelectedIndex());
            }
        }
        this.expanded = expanded;

        // Redraws only when something changed and there are rows to redraw.
        if ((expandedChanged || filterChanged) && !items.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    public MusicGroup getMusicGroup() {
        // Looks up the filter match in the whole list. When the current group has no selection or
        // is the all group, it switches to the group that MusicGroups.findGroup gives for that
        // entity, then recomputes the display selection and redraws. Nothing switches while
        // musicGroup is null.
        if (findSelectedIndex(false) != -1) {
            MusicEntity entity = items.get(findSelectedIndex(false));
            if (musicGroup != null && (selectedIndex == -1 || musicGroup.isAll()) && entity != null) {
                setGroup(MusicGroups.findGroup(entity));
                selectedIndex = findSelectedIndex(true);
                selectionListener.onPositionSelected(getSelectedIndex());
                notifyDataSetChanged();
            }
        }

        return musicGroup;
    }

    @CallSuper
    @NonNull
    @Override
    public ScrollViewHolder<T, T> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * For subclasses, viewType handling can be done differently.
     */
    public ItemHolder<T> createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types: 0 inflates a row with an image, 2 a checkable row and 1 a plain row, each
        // forced to the ScreenHelper row height.
        float itemHeight = ScreenHelper.getRowHeight();
        View item;
        if (viewType == 0) {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item_with_image, parent, false);
            item.getLayoutParams().height = (int) itemHeight;
        } else if (viewType == 2) {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item_checkable, parent, false);
            item.getLayoutParams().height = (int) itemHeight;
        } else if (viewType == 1) {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item_plain, parent, false);
            item.getLayoutParams().height = (int) itemHeight;
        } else {
            // for subclasses that use super.onCreateViewHolder() but declare their own viewTypes, this causes a crash. don't do that.
            throw new IllegalArgumentException("getItemViewType() in the subclass is not correctly overwritten.");
        }
        item.setId(View.generateViewId());

        TextView titleView = item.findViewById(R.id.musicItemTitle);
        TextView subtitleView = item.findViewById(R.id.musicItemSubtitle);
        ImageView iconView = item.findViewById(R.id.musicItemImage);
        TextView detailView = item.findViewById(R.id.musicItemDetail);
        TextView countView = item.findViewById(R.id.musicItemCount);
        CheckableTintableImageView checkView = null;

        if (viewType == 0) {
            // Image rows get a square icon as tall as the row with 10% padding; for example, a 120
            // px row gives a 120 x 120 icon with 12 px padding on each side.
            int padding = (int) (itemHeight * 0.1);
            iconView.getLayoutParams().width = iconView.getLayoutParams().height = (int) itemHeight;
            iconView.setPadding(padding, padding, padding, padding);
            item.setFocusable(true);
        } else if (viewType == 1) {
            item.setFocusable(true);
        } else {
            checkView = item.findViewById(R.id.musicItemCheck);
        }

        return new ItemHolder<>(item, titleView,
                subtitleView, iconView, detailView, countView, checkView, listener);
    }

    @Override
    public int getItemCount() {
        // With a group set, only the filtered rows are counted.
        return musicGroup == null ? items.size() : filteredPositions.size();
    }

    int getDataCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the hash of the source item's title, found through toSourcePosition,
        // and it is -1 while items is empty.
        return !items.isEmpty() ? items.get(toSourcePosition(position)).getTitle().hashCode() : -1;
    }

    static class ItemHolder<T> extends ScrollViewHolder<T, T> implements View.OnClickListener {

        final TextView titleView;
        final TextView subtitleView;
        final ImageView imageView;
        final TextView detailView;
        final TextView countView;
        final CheckableTintableImageView checkView;

        /**
         * The item a click reports; clicks are ignored while it is null.
         */
        T item;

        private ItemHolder(View itemView,
                           TextView titleView, TextView subtitleView, ImageView imageView, TextView detailView,
                           TextView countView, CheckableTintableImageView checkView, ItemClickListener<T> listener) {
            super(itemView);
            this.titleView = titleView;
            this.subtitleView = subtitleView;
            this.imageView = imageView;
            this.detailView = detailView;
            this.countView = countView;
            this.checkView = checkView;
            this.clickListener = listener;
            // The holder is its own click listener, registered once at construction, and the
            // listener it forwards to is stored at that time too.
            itemView.setOnClickListener(this);
        }

        /**
         * Binds nothing in this class.
         */
        @Override
        public void bind(Context context, T t, ItemClickListener<T> tItemClickListener) {
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null && item != null) {
                clickListener.onItemClick(item);
            }
        }
    }

    /**
     * Called whether a filter of letters is applied, or not.
     * Position is the position in the filtered list, if a filter is applied.
     */
    int toSourcePosition(int position) {
        // position is position in list displayed in UI
        // if a filter is applied, return the index in the list of all items:
        return musicGroup != null && position < filteredPositions.size() ? filteredPositions.get(position) : position;
    }

    /**
     * returns true if the group filter changed.
     */
    public boolean setGroup(MusicGroup group) {
        boolean updateList;

        // A null group clears the filter and reports false, even if a group was set before.
        if (group == null) {
            musicGroup = null;
            filteredPositions.clear();
            updateList = false;
        } else {
            boolean newGroup = musicGroup != group;
            musicGroup = group;
            // Rebuilds when there are items to filter or the group instance changed, so an empty
            // list with the same group reports false. Example: items [X, Y, Z] with Y and Z
            // matching give filteredPositions [1, 2], so display position 0 maps to source 1.
            updateList = (!items.isEmpty() && musicGroup != null) || newGroup;

            if (updateList) {
                filteredPositions.clear();

                for (int i = 0; i < items.size(); i++) {
                    if (musicGroup != null && musicGroup.matchesEntity(items.get(i))) {
                        filteredPositions.add(i);
                    }
                }
            }
        }
        return updateList;
    }

    public Set<Character> getInitials() {
        // Returns the set itself rather than a copy, so callers see and can change the adapter's
        // own set.
        return initials;
    }
}
