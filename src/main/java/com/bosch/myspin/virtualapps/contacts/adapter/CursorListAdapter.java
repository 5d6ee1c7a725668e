/*
 * Base adapter for lists backed by one shared Cursor: the row count is the cursor's count. Binding
 * moves the cursor to the row and then hands over the whole cursor, so holders must read what they
 * need during bind.
 */
package com.bosch.myspin.virtualapps.contacts.adapter;

import android.database.Cursor;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.DataAdapter;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;

/**
 * Base class for list adapters backed by a {@link Cursor}.
 */

public abstract class CursorListAdapter<T> extends DataAdapter<Cursor,Cursor,T> {

    public CursorListAdapter(ItemClickListener listener) {
        super(listener);
    }

    @Override
    public void onBindViewHolder(ScrollViewHolder<Cursor,T> holder, int position) {
        items.moveToPosition(position);
        holder.bind(holder.itemView.getContext(), items, listener);
    }

    @Override
    public int getItemCount() {
        // A null cursor means an empty list.
        return items != null ? items.getCount() : 0;
    }

    public void closeCursor() {
        if (items != null) {
            items.close();
        }
    }
}
