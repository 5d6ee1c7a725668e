/*
 * Binds RecentSearchEntry items into ScrollViewHolder rows. It reads the inherited items list as
 * an ArrayList and passes the inherited listener to each row. The item count and the stable ids
 * come from that same list.
 */
package com.bosch.myspin.virtualapps.common.search;

import android.support.v7.widget.RecyclerView;

import com.bosch.myspin.connectedcommon.scroll.ScrollViewHolder;
import com.bosch.myspin.connectedcommon.scroll.adapter.DataAdapter;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;

import java.util.ArrayList;

public abstract class SearchResultAdapter extends DataAdapter {

  /**
   * Default constructor for any subclass
   *
   * @param itemClickListener the click listener
   */
  public SearchResultAdapter(ItemClickListener itemClickListener) {
    super(itemClickListener);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    bindItem((ScrollViewHolder<RecentSearchEntry, RecentSearchEntry>) holder, position);
  }

  public void bindItem(ScrollViewHolder<RecentSearchEntry, RecentSearchEntry> viewHolder, final int position) {
    viewHolder.bind(viewHolder.itemView.getContext(), ((ArrayList<RecentSearchEntry>)items).get(position), listener);
  }

  @Override
  public int getItemCount() {
    return items != null ? ((ArrayList<RecentSearchEntry>)items).size() : 0;
  }

  /**
   * The id joins decimal digits: a hash id of 62 at position 3 becomes "623" and parses to 623,
   * while a negative hash keeps its sign and gives -623. When there is no list, the result is
   * NO_ID.
   */
  @Override
  public long getItemId(int position) {
    // the id is the hash of the entry followed by its position
    return items != null ?
        Long.parseLong(((RecentSearchEntry)((ArrayList)items).get(position)).getHashId() + "" + position) : RecyclerView.NO_ID;
  }
}
