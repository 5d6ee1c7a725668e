/*
 * Adds paged-screen needs to the shared actions: a typed MediaListAdapter per category, page
 * selection, showing or hiding now-playing, and a query for list mode.
 */
package com.bosch.myspin.virtualapps.music.ui;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.keyboardlib.MediaListAdapter;
import com.bosch.myspin.keyboardlib.SelectionListener;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;

public interface MusicAppScrollCallback extends MusicAppActionCallback {

    <T extends MusicEntity> MediaListAdapter<T> createAdapter(String category,
                                                              String categoryMediaId,
                                                              MusicEntity parent,
                                                              ItemClickListener<T> clickListener,
                                                              SelectionListener selectionListener);

    void onPageSelected(int position);

    void setNowPlayingVisible(boolean visible);

    boolean isListMode();
}
