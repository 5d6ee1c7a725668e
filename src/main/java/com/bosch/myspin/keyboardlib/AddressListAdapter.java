package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.location.Address;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.BaseScrollAdapter;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.maps.NavigationExtras;

import java.util.ArrayList;

/**
 * List adapter for address view holders.
 */
public class AddressListAdapter extends BaseScrollAdapter {

    /** Indicates whether compact layout is used. */
    private boolean compact;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createItemViewHolder(parent, type);
    }

    /**
     * Constructor of the {@link AddressListAdapter}.
     *
     * @param clickListener User interaction callback.
     * @param useCompactLayout Whether a compact layout is used.
     */
    public AddressListAdapter(ItemClickListener<Address> clickListener, boolean useCompactLayout) {
        // The flag is fixed at construction and chooses the row layout for every holder this
        // adapter creates.
        super(clickListener);
        compact = useCompactLayout;
    }

    public ScrollViewHolder<Address, Address> createItemViewHolder(ViewGroup parent, int type) {
        // The addressItem and addressItemCompact layouts must both have a TextView as root view,
        // because the holder casts the item view.
        return compact ? new AddressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item_compact, parent, false)) :
                new AddressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item, parent, false));
    }

    @Override
    public long getItemId(int position) {
        // The item id is the Address hashCode(), so two entries with equal hashes get the same id.
        return ((Address) ((ArrayList) items).get(position)).hashCode();
    }

    /**
     * Custom implementation of {@link ScrollViewHolder} to display all necessary address information.
     */
    private class AddressViewHolder extends ScrollViewHolder<Address, Address> {

        /** TextView showing complete address information. */
        private TextView textView;


        /** Data object associated with this {@link ScrollViewHolder}. */
        private Address address;

        /**
         * Constructor of the {@link AddressViewHolder}.
         * @param itemView TextView showing complete address information.
         */
        AddressViewHolder(View itemView) {
            super(itemView);
            // Each holder gets a fresh generated id. The layout's row height is replaced by the
            // shared row height.
            itemView.setId(View.generateViewId());
            itemView.getLayoutParams().height = (int) ScreenHelper.getRowHeight();
            itemView.setFocusable(true);
            itemView.setOnClickListener(this);
            textView = (TextView) itemView;
        }

        @Override
        public void bind(Context context, Address data, ItemClickListener<Address> clickListener) {
            address = data;
            this.clickListener = clickListener;
            SpannableString outputString = NavigationExtras.formatStyledAddress(context, address, true, true);
            textView.setText(outputString);

        }


        @Override
        public void onClick(View v) {
            // A click that arrives before bind() has set a listener is ignored.
            if(clickListener != null) {
                clickListener.onItemClick(address);
            }
        }
    }

}
