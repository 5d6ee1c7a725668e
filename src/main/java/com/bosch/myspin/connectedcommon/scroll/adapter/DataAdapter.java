package com.bosch.myspin.connectedcommon.scroll.adapter;

import android.support.v7.widget.RecyclerView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;

/**
 * Base Data Adapter for Scroll lists
 * @param <T> ArrayList of items to set as dataset shown in the view
 * @param <U> type of the items bound to the view holders
 * @param <V> Type of item to bind to a custom viewholder
 */
public abstract class DataAdapter<T, U, V>
        extends RecyclerView.Adapter<ScrollViewHolder<U, V>> {
    /**
     * Held by reference, not copied.
     */
    protected T items;
    protected boolean dataSet;
    protected ItemClickListener<V> listener;
    /**
     * Constructor getting the item click listener
     * @param listener for item click events
     */
    public DataAdapter(ItemClickListener<V> listener) {
        this.listener = listener;
        // Must happen before any observer registers, because RecyclerView rejects changing stable
        // ids once observers exist. Subclasses must supply getItemId.
        setHasStableIds(true);
    }

    public boolean isDataSet() {
        return dataSet;
    }

    /**
     * To be called on data update
     * @param items new data set to show in the view
     */
    public void setItems(T items) {
        this.items = items;
        dataSet = true;
        // Triggers a full rebind, and also onChanged in any ListGroupAdapter observing this
        // adapter.
        notifyDataSetChanged();
    }
}
