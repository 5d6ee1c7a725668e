package com.bosch.myspin.keyboardlib;

import android.support.v4.text.BidiFormatter;
import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.common.search.RecentSearchEntry;
import com.bosch.myspin.virtualapps.common.search.SearchResultAdapter;

import java.util.ArrayList;

/**
 * List adapter for search history view holders.
 */
public class SearchListAdapter extends SearchResultAdapter {

    /** Header item which is displayed as header. */
    private final RecentSearchEntry headerItem;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createItemViewHolder(parent, type);
    }

    /**
     * Constructor of the {@link SearchListAdapter}.
     * @param clickListener User interaction callback.
     * @param header Header item which is displayed as header.
     */
    public SearchListAdapter(ItemClickListener<RecentSearchEntry> clickListener,
                             RecentSearchEntry header) {
        super(clickListener);
        // The header is matched by reference, not by equals().
        headerItem = header;
    }

    public ScrollViewHolder<RecentSearchEntry, RecentSearchEntry> createItemViewHolder(ViewGroup parent,
                                                                                       int type) {
        // Type 1 is the header layout and type 0 is a normal row. Both use SearchViewHolder, so
        // both layouts need a searchText view. Only these two types come from getItemViewType().
        switch (type) {
            case 0:
                return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item,
                        parent, false));
            case 1:
                return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_header_item,
                        parent, false));
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header layout is used only for the exact header object; an equal but separate entry
        // is shown as a normal row.
        if (((ArrayList) items).get(position) == headerItem) {
            return 1;
        }
        return 0;
    }

    /**
     * Custom implementation of {@link ScrollViewHolder} to display a search entry.
     */
    private class SearchViewHolder extends ScrollViewHolder<RecentSearchEntry, RecentSearchEntry> {
        /** TextView showing the search text. */
        private TextView textView;
        /** Data object associated with this {@link ScrollViewHolder}. */
        private RecentSearchEntry item;

        /**
         * Constructor of the {@link SearchViewHolder}.
         *
         * @param itemView View containing the search text.
         */
        SearchViewHolder(View itemView) {
            super(itemView);
            itemView.setId(View.generateViewId());
            // The inflated height is replaced by the shared row height, so header and rows are the
            // same height.
            itemView.getLayoutParams().height = (int) ScreenHelper.getRowHeight();
            itemView.setFocusable(true);
            itemView.setOnClickListener(this);
            textView = (TextView) itemView.findViewById(R.id.searchText);
        }

        @Override
        public void bind(Context context, RecentSearchEntry data, ItemClickListener<RecentSearchEntry> clickListener) {
            this.clickListener = clickListener;
            item = data;
            // The entry text goes through BidiFormatter before display.
            textView.setText(BidiFormatter.getInstance().unicodeWrap(data.getText()));
        }

        @Override
        public void onClick(View v) {
            // Clicks before bind() are ignored.
            if (clickListener != null) {
                clickListener.onItemClick(item);
            }
        }
    }
}
