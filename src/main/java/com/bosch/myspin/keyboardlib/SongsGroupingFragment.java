/*
 * Shows songs grouped in a two-level list, with group entries that open filtered song lists and
 * song entries that play directly. A special "all" group can start a shuffled list or toggle
 * shuffle. newInstance and onCreate pass the media id and restore flag through arguments. On a
 * restore, onLongListChanged reopens the selected group's list or the now-playing view once, then
 * clears the flag.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;
import com.bosch.myspin.virtualapps.music.datatypes.Song;

public class SongsGroupingFragment extends AbstractMusicGroupingFragment<Song> {

    public static SongsGroupingFragment newInstance(String mediaId, boolean restoreFocus) {
        SongsGroupingFragment fragment = new SongsGroupingFragment();
        Bundle args = new Bundle();

        args.putString("MediaItemId", mediaId);
        args.putBoolean("Restore", restoreFocus);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mediaItemId = args.getString("MediaItemId");
            restore = args.getBoolean("Restore");
        }
    }

    @Override
    protected boolean restorePosition() {
        // Returns true, so the songs grouping asks the base class to restore its position, unlike
        // the playlists grouping.
        return true;
    }

    private ItemClickListener<MusicGroup> groupCallback3 = new ItemClickListener<MusicGroup>() {

        @Override
        public void onItemClick(MusicGroup element) {
            if (element.isAll()) {
                // For the "all" group, when shuffle is already on and a group is selected, a tap
                // only toggles shuffle. Otherwise it opens the full list with shuffleAll true,
                // which starts playback once that list fills.
                if (groupCallback.isShuffleEnabled() && groupAdapter.hasSelection()) {
                    groupCallback.toggleShuffle();
                } else {
                    groupCallback.showFragment(SongsListFragment
                            .newInstance(mediaItemId, element, null, null, false, true));
                }
            } else {
                // Other groups open a list filtered by that group, with restore and shuffle-all
                // both off.
                groupCallback.showFragment(SongsListFragment.newInstance(mediaItemId,
                        element, null, null, false, false));
            }
        }
    };

    @Override
    protected ItemClickListener<MusicGroup> hasFocusToRestore() {
        return groupCallback3;
    }

    @Override
    public void onItemClick(Song clickedEntry) {
        // The false flag marks the song as not coming from a grouping entry.
        groupCallback.playSong(clickedEntry, false);
    }

    @Override
    public void onLongListChanged(boolean visible) {
        super.onLongListChanged(visible);
        // Visible long list: reopen the selected group's songs with restoreFocus true. Otherwise
        // restore ends at the now-playing view.
        if (restore && visible) {
            MusicGroup selectedGroup = groupAdapter.getSelectedGroup();
            groupCallback.showFragment(SongsListFragment
                    .newInstance(mediaItemId, selectedGroup, null, null, true, false));
            restore = false;
        } else if (restore) {
            groupCallback.onTodayClicked();
            restore = false;
        }
    }

    @Override
    public String getFocusTag() {
        return "SongsGroupingList";
    }

    @Override
    protected String getListKey() {
        return "__songs__";
    }
}
