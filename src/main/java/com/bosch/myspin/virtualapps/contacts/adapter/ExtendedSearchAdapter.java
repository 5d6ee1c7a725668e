/*
 * Creates view holders for a contact list by view type. Types 0 and 1 get this class's own compact
 * photo-header layouts, and type 2 is built by the inherited createItemHolder of
 * ContactListAdapter. The constructor passes every option straight to that base class.
 */
package com.bosch.myspin.virtualapps.contacts.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.keyboardlib.Contact;
import com.bosch.myspin.keyboardlib.ContactItem;

/**
 * Contact list adapter that uses its own layouts for the first two view types.
 */

public class ExtendedSearchAdapter extends ContactListAdapter {

    public ExtendedSearchAdapter(ItemClickListener<ItemHolder> listener, Contact target, boolean withLocation, boolean compactMode) {
        super(listener, target, withLocation, compactMode);
    }

    @Override
    public ScrollViewHolder<ContactItem,ItemHolder> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 uses the plain compact header and type 1 the compact header with a subtitle. Any
        // type outside 0 to 2 throws IllegalArgumentException instead of returning no holder.
        switch (viewType) {
            case 0:
                return new PhotoRowHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.contact_header_compact, parent, false), 1.0);
            case 1:
                return new PhotoRowHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.contact_header_with_subtitle_compact, parent, false), 1.0);
            case 2:
                return super.createItemHolder(parent, viewType);
            default:
                throw new IllegalArgumentException("Invalid view type.");
        }
    }
}
