/*
 * Shows playlists grouped in a two-level list and opens deeper screens for a chosen group or
 * playlist. newInstance stores the media id and a restore flag as arguments, and onCreate copies
 * them into the inherited fields. When restore is set, the first onLongListChanged call reopens
 * the previous path, either a group's playlist list or a playlist's songs, and then clears the
 * flag so this happens only once.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;
import com.bosch.myspin.virtualapps.music.datatypes.Playlist;

public class PlaylistsGroupingFragment extends AbstractMusicGroupingFragment<Playlist> {

    public static PlaylistsGroupingFragment newInstance(String mediaId, boolean restoreFocus) {
        PlaylistsGroupingFragment fragment = new PlaylistsGroupingFragment();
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
        // Returns false, so this grouping screen does not ask to restore its position, unlike
        // SongsGroupingFragment.
        return false;
    }

    /**
     * Clicking a group opens that group's playlists, filtered by the group, with restoreFocus off.
     */
    private ItemClickListener<MusicGroup> groupCallback2 = new ItemClickListener<MusicGroup>() {

        @Override
        public void onItemClick(MusicGroup element) {
            groupCallback.showFragment(PlaylistsListFragment.newInstance(mediaItemId, element, false));
        }
    };

    @Override
    protected ItemClickListener<MusicGroup> hasFocusToRestore() {
        // Returns the group click listener defined above, which the base class uses for group
        // entries.
        return groupCallback2;
    }

    @Override
    public void onItemClick(Playlist clickedEntry) {
        // A tapped playlist opens its songs, with the playlist passed as parent and both the
        // restore and shuffle-all flags off.
        groupCallback.showFragment(SongsListFragment.newInstance(clickedEntry.toMediaItem().getMediaId(),
                null, null,
                clickedEntry, false, false));
    }

    @Override
    public void onLongListChanged(boolean visible) {
        super.onLongListChanged(visible);
        // When the long list is visible, restore goes one level down, to the selected group's
        // playlists, passing restoreFocus true so that screen continues the chain. Otherwise it
        // jumps straight to the selected playlist's songs.
        if (restore && visible) {
            MusicGroup selectedGroup = groupAdapter.getSelectedGroup();
            groupCallback.showFragment(PlaylistsListFragment.newInstance(
                    mediaItemId, selectedGroup, true));
            restore = false;
        } else if (restore) {
            MusicEntity nowPlayingItem = adapter.getSelectedItem();
            if (nowPlayingItem instanceof Playlist) {
                Playlist playlist = (Playlist) nowPlayingItem;
                groupCallback.showFragment(SongsListFragment.newInstance(playlist.toMediaItem().getMediaId(),
                        null, null,
                        playlist, true, false));
            }
            // Cleared even if the selected item is not a Playlist, so a failed restore is never
            // retried.
            restore = false;
        }
    }

    @Override
    public String getFocusTag() {
        return "PlaylistsGroupingList";
    }

    @Override
    protected String getListKey() {
        return "__playlists__";
    }
}
