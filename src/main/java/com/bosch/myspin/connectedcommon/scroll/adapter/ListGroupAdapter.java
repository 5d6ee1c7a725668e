/*
 * Shows ListGroup items in a RecyclerView while watching another adapter. An observer registered
 * on that source turns every source change into markDataChanged, which reveals this adapter's
 * items and tells the LongListListener whether the source now counts as long. Until the source
 * reports its first change, getItemCount returns zero, even if items were already set.
 */
package com.bosch.myspin.connectedcommon.scroll.adapter;

import android.support.v7.widget.RecyclerView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;

import java.util.ArrayList;

/**
 * Adapter for list groups that follows the changes of a source adapter
 */
public abstract class ListGroupAdapter<T extends ListGroup>
        extends DataAdapter {

    protected DataAdapter sourceAdapter;
    protected boolean dataChanged;
    private LongListListener longListListener;

    public ListGroupAdapter(DataAdapter sourceAdapter, ItemClickListener<T> listener, LongListListener longListListener) {
        super(listener);
        items = new ArrayList<T>();
        this.sourceAdapter = sourceAdapter;
        // The observer field is initialised before this constructor body runs, so it is non-null
        // when it is registered here.
        this.sourceAdapter.registerAdapterDataObserver(observer);
        this.longListListener = longListListener;
    }

    /**
     * Binds the given item to the view after view creation
     *
     * @param holder to display the item in
     * @param position of the item to bind
     */
    public void bindItem(ScrollViewHolder<T, T> holder, int position) {
        ((ScrollViewHolder) holder).bind(holder.itemView.getContext(), ((ArrayList) items).get(position), listener);
    }

    /**
     * gets the number of items
     * @return number of items
     */
    @Override
    public int getItemCount() {
        // Zero hides all groups until the source observer has set dataChanged.
        return dataChanged ? ((ArrayList) items).size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((ScrollViewHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the group's derived id, which pairs with the stable ids enabled in the DataAdapter
        // constructor.
        return ((ListGroup) ((ArrayList) items).get(position)).getStableId();
    }

    public boolean isLongList() {
        // The source must hold strictly more than 30 items: 30 gives false, 31 gives true.
        return sourceAdapter.getItemCount() > 30;
    }

    /**
     * Sets the flag and reports the long-list state on every call, even when that state has not
     * changed since the last call.
     */
    protected void markDataChanged() {
        dataChanged = true;
        if (isLongList()) {
            longListListener.onLongListChanged(true);
        } else {
            longListListener.onLongListChanged(false);
        }
    }

    /**
     * Each callback first runs the default handling and then markDataChanged. Inserts, removals
     * and changes therefore all refresh the same flag and listener.
     */
    private RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            markDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            markDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            markDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            markDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            markDataChanged();
        }
    };

    /**
     * Listens for large list data
     */
    public interface LongListListener {
        void onLongListChanged(boolean isLongList);
    }
}
