/*
 * Adds list-mode needs to the shared actions: a browse adapter for the root list, loading a
 * category's items, a typed adapter per category, and toggling shuffle.
 */
package com.bosch.myspin.virtualapps.music.ui;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.keyboardlib.BrowseAdapter;
import com.bosch.myspin.keyboardlib.ListEntry;
import com.bosch.myspin.keyboardlib.MusicGroupAdapter;
import com.bosch.myspin.keyboardlib.SelectionListener;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;

public interface MusicAppListCallback extends MusicAppActionCallback {

    /**
     * MusicTwoWheelerActivity keeps the adapter it returns and later loads children into it once
     * the media browser connects, so this must run before that connection completes.
     */
    BrowseAdapter createListAdapter(ItemClickListener<ListEntry> clickListener);

    void loadItems(String mediaId);

    <T extends MusicEntity> MusicGroupAdapter<T> createAdapter(String category,
                                                               String categoryMediaId,
                                                               MusicEntity parent,
                                                               ItemClickListener<T> clickListener,
                                                               SelectionListener selectionListener);

    void toggleShuffle();
}
