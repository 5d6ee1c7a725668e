/*
 * Lists recent search entries, drawing the entry given at construction with a header layout and
 * every other entry with the plain search row. getItemViewType picks type 1 for that entry, and
 * onCreateViewHolder maps each type to a layout. Both types share one holder class, which shows
 * the entry's text and reports the entry itself when clicked.
 */
package com.bosch.myspin.virtualapps.contacts.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.launcherapp.R;
import android.support.v4.text.BidiFormatter;
import com.bosch.myspin.keyboardlib.ScreenHelper;
import com.bosch.myspin.virtualapps.common.search.RecentSearchEntry;
import com.bosch.myspin.virtualapps.common.search.SearchResultAdapter;

/**
 * List adapter for search results.
 */

public class SearchResultsAdapter extends SearchResultAdapter {
    private final RecentSearchEntry selectedItem;

    public SearchResultsAdapter(ItemClickListener<RecentSearchEntry> listener, RecentSearchEntry selectedEntry) {
        super(listener);
        selectedItem = selectedEntry;
    }

    @Override
    public ScrollViewHolder<RecentSearchEntry,RecentSearchEntry> onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields 0 or 1; any other type returns null here.
        if (viewType == 0) {
            return new SearchResultHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_item, parent, false));
        } else if (viewType == 1) {
            // view for selected item
            return new SearchResultHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_header_item, parent, false));
        } else {
            return null;
        }
    }

    /**
     * The comparison is by reference, so only the exact instance passed to the constructor gets
     * type 1, and an equal but separate entry stays type 0. With the selected entry at position 2,
     * positions 0, 1 and 3 return 0 and position 2 returns 1.
     */
    @Override
    public int getItemViewType(int position) {
        // shows selected view if our item is de facto selected
        return ((ArrayList) items).get(position) == selectedItem ? 1 : 0;
    }

    private class SearchResultHolder extends ScrollViewHolder<RecentSearchEntry,RecentSearchEntry> {
        private TextView titleView;
        private RecentSearchEntry item;

        private SearchResultHolder(View itemView) {
            super(itemView);
            itemView.setId(View.generateViewId());
            float rowHeight = ScreenHelper.getRowHeight();
            itemView.getLayoutParams().height = (int) rowHeight;
            itemView.setFocusable(true);
            itemView.setOnClickListener(this);

            titleView = itemView.findViewById(R.id.searchText);
        }

        @Override
        public void bind(Context context, RecentSearchEntry item, ItemClickListener<RecentSearchEntry> clickListener) {
            this.clickListener = clickListener;
            this.item = item;
            // Bidi wrapping keeps right-to-left entry text from reordering the text around it.
            String title = BidiFormatter.getInstance().unicodeWrap(item.getText());
            titleView.setText(title);
        }

        @Override
        public void onClick(View v) {
            // Reports the entry bound last, so a recycled holder reports its current row rather
            // than an earlier one.
            if (clickListener != null) {
                clickListener.onItemClick(item);
            }
        }
    }

}
