/*
 * Base for the music list adapters. It builds view holders in three layouts, each sized from
 * ScreenHelper's row height. It keeps the selection as a media id and maps it to an index in
 * items. Subclasses turn that index into an adapter row through getSelectedPosition.
 * setSelectedMediaId and the subclasses' onChildrenLoaded both recompute the index, so a selection
 * set before the data loads is still applied later.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;

public abstract class MediaListAdapter<T extends MusicEntity> extends MediaBrowseAdapter<T> {

    /**
     * View-type codes returned by getItemViewType and matched in createItemViewHolder.
     */
    protected static final int SectionHolder = 2;
    protected static final int ItemHolder = 0;
    protected static final int EmptyHolder = 1;

    /**
     * An index into items, not an adapter position; -1 means no selection.
     */
    int selectedPosition = -1;
    /**
     * Kept so the index can be recomputed when the items change.
     */
    private String selectedMediaId;

    MediaListAdapter(MediaBrowserCompat browser, String browserId, ItemClickListener listener, SelectionListener selectionListener) {
        super(browser, browserId, listener, selectionListener);
    }

    @Override
    public ScrollViewHolder<T, T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    // Index of the last item whose title ends the selected media id, or -1.
    int findSelectedPosition() {
        int position = -1;
        if (selectedMediaId != null) {
            // The loop always runs to the end, so the last match wins; for example, titles "Gold"
            // and "Old Gold" with the id "a/Old Gold" give 1.
            for (int i = 0; i < items.size(); i++) {
                if (selectedMediaId.endsWith(((MusicEntity) items.get(i)).getTitle())) {
                    position = i;
                }
            }
        }
        return position;
    }

    public boolean hasSelection() {
        return selectedPosition != -1;
    }

    public MusicEntity getSelectedItem() {
        // Uses the unshifted index into items.
        return hasSelection() ? (MusicEntity) items.get(selectedPosition) : null;
    }

    public void setSelectedMediaId(String mediaId) {
        // True when exactly one of the two is null or the strings differ; two nulls or two equal
        // ids leave everything unchanged.
        boolean changed = (selectedMediaId == null && mediaId != null) ||
                (selectedMediaId != null && mediaId == null) ||
                (selectedMediaId != null && !selectedMediaId.equals(mediaId));

        if (changed) {
            selectedMediaId = mediaId;
            int newPosition = findSelectedPosition();
            selectedPosition = newPosition;
            // Only a found selection is reported; clearing it or failing to match notifies no one.
            if(selectedPosition!=-1) {
                selectionListener.onPositionSelected(getSelectedPosition());
            }
        }

        // The refresh is skipped while there are no items.
        if (changed && !items.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    public MusicViewHolder<T> createItemViewHolder(ViewGroup parent, int viewType) {
        // Every size below scales from this height.
        float rowHeight = ScreenHelper.getRowHeight();

        View rowView;
        if (viewType == ItemHolder) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_item, parent, false);
            rowView.getLayoutParams().height = (int) rowHeight;
        } else if (viewType == SectionHolder) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_section, parent, false);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) rowView.getLayoutParams();
            // For example, a row height of 100 gives a section 200 tall with margins of 10 on
            // left, top and right and none at the bottom.
            lp.height = (int) (rowHeight * 2.0f);
            int margin = (int) (rowHeight * 0.1f);
            lp.setMargins(margin, margin, margin, 0);
            rowView.setLayoutParams(lp);
        } else if (viewType == EmptyHolder) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_empty, parent, false);
            rowView.getLayoutParams().height = (int) rowHeight;
        } else {
            // Thrown for any view type other than the three codes.
            throw new IllegalArgumentException("getItemViewType() in the subclass is not correctly overwritten.");
        }

        // Each row gets a fresh view id.
        rowView.setId(View.generateViewId());

        // findViewById returns null for ids a layout does not contain.
        TextView titleText = (TextView) rowView.findViewById(R.id.title);
        TextView subtitleText = (TextView) rowView.findViewById(R.id.subtitle);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
        TextView secondaryText = (TextView) rowView.findViewById(R.id.secondary);
        TextView countText = (TextView) rowView.findViewById(R.id.count);

        if (viewType == ItemHolder) {
            // For example, a row height of 100 gives a 100 by 100 image with 10 padding on each
            // side.
            int padding = (int) (rowHeight * 0.1);
            imageView.getLayoutParams().height = (int) rowHeight;
            imageView.getLayoutParams().width = (int) rowHeight;
            imageView.setPadding(padding, padding, padding, padding);
            rowView.setFocusable(true);
        } else if (viewType == EmptyHolder) {
            rowView.setFocusable(true);
        } else {
            // Section rows get an image twice the row height.
            imageView.getLayoutParams().height = (int) (rowHeight * 2.0f);
            imageView.getLayoutParams().width = (int) (rowHeight * 2.0f);
        }
        return new MusicViewHolder<T>(rowView, titleText, subtitleText, imageView, secondaryText, countText, listener);
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the title's hash, so equal titles share an id; -1 is returned when there
        // are no items.
        return !items.isEmpty() ?
                ((MusicEntity) items.get(position)).getTitle().hashCode() :
                -1;
    }

    /**
     * Subclasses map the items index in selectedPosition to the adapter row.
     */
    public abstract int getSelectedPosition();

    static class MusicViewHolder<T> extends ScrollViewHolder<T, T> implements View.OnClickListener {

        final TextView titleView;
        final TextView subtitleView;
        final ImageView imageView;
        final TextView secondaryView;
        final TextView countView;

        /**
         * Set by bindItem; it stays null until then, so earlier clicks are ignored.
         */
        T item;

        private MusicViewHolder(View rowView, TextView titleText, TextView subtitleText, ImageView imageView, TextView secondaryText, TextView countText, ItemClickListener<T> onClickListener) {
            super(rowView);
            titleView = titleText;
            subtitleView = subtitleText;
            this.imageView = imageView;
            secondaryView = secondaryText;
            countView = countText;
            this.clickListener = onClickListener;
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void bind(Context context, T item, ItemClickListener<T> clickListener) {

        }

        @Override
        public void onClick(View v) {
            if (clickListener != null && item != null) {
                clickListener.onItemClick(item);
            }
        }
    }
}
