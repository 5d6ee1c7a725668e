package com.bosch.myspin.connectedcommon.scroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;

/**
 * Holder of a list item view. To be implemented for custom flex scroll lists and viewgroups.
 * @param <T> The type for the item to bind
 * @param <U> the type of the item in the onItemClickCallback
 */
public abstract class ScrollViewHolder<T, U> extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Never assigned in this class; bind receives the listener as a parameter, so a subclass whose
     * onClick reads this field has to store the listener here itself.
     */
    protected ItemClickListener<U> clickListener;
    /**
     * @param v View of the list item
     */
    public ScrollViewHolder(View v) {
        super(v);
    }

    /**
     * Bind the given item to the view after view creation
     *
     * @param context the context of the adapter
     * @param item that will be shown in the view
     * @param listener to be called on item click
     */
    public abstract void bind(Context context, T item, ItemClickListener<U> listener);
}
