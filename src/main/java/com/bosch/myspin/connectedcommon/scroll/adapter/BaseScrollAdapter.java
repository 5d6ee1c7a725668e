package com.bosch.myspin.connectedcommon.scroll.adapter;


import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to handle a vertical flex list
 * @param <T> type of item to hold
 * @param <U> type of item to bind to the view
 */
public abstract class BaseScrollAdapter<T, U> extends DataAdapter<List<T>, T, U> {

    /**
     * Assumes items is an ArrayList. Any other type set through setItems fails with a
     * ClassCastException on bind or count.
     */
    public BaseScrollAdapter(ItemClickListener listener) {
        super(listener);
    }

    /**
     * Binds the given item to the view after view creation
     *
     * @param holder to display the item in
     * @param position of the item to bind
     */
    public void bindItem(ScrollViewHolder<T, U> holder, int position) {
        holder.bind(holder.itemView.getContext(), (T) ((ArrayList) items).get(position), listener);
    }

    /**
     * gets the number of items
     * @return number of items
     */
    @Override
    public int getItemCount() {
        // Reports no rows until setItems has supplied a list.
        return items != null ? ((ArrayList) items).size() : 0;
    }

    @Override
    public void onBindViewHolder(ScrollViewHolder<T, U> holder, final int position) {
        bindItem(holder, position);
    }
}
