/*
 * Lists the playlists that belong to one filter group and opens a playlist's songs when it is
 * tapped. newInstance packs the media id, the filter group and a restore flag into arguments,
 * which onCreate copies into inherited fields. On the first adapter fill with restore set, it
 * reopens the selected playlist's songs, continuing a focus-restore chain begun in
 * PlaylistsGroupingFragment.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;
import com.bosch.myspin.virtualapps.music.datatypes.Playlist;

public class PlaylistsListFragment extends AbstractFilteredMusicListFragment<Playlist> {

    public static PlaylistsListFragment newInstance(String mediaId, MusicGroup filterGroup, boolean restoreFocus) {
        PlaylistsListFragment fragment = new PlaylistsListFragment();
        Bundle args = new Bundle();

        args.putString("MediaItemId", mediaId);
        // A null filter group is stored as is, and onCreate then reads back null.
        args.putParcelable("Filter", filterGroup);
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
            filterGroup = args.getParcelable("Filter");
            restore = args.getBoolean("Restore");
        }
    }

    @Override
    public void onItemClick(Playlist clickedEntry) {
        groupCallback.showFragment(SongsListFragment
                .newInstance(clickedEntry.toMediaItem().getMediaId(),
                        null, null, clickedEntry, false, false));
    }

    @Override
    public void onStateChanged(MySpinScrollableRecyclerView.StateListener.AdapterState state) {
        super.onStateChanged(state);
        // Waits for FILLED because the selected item is only available once the adapter holds
        // data. The next screen receives restoreFocus true so the chain continues.
        if (restore && state == MySpinScrollableRecyclerView.StateListener.AdapterState.FILLED) {
            MusicEntity nowPlayingItem = adapter.getSelectedItem();
            if (nowPlayingItem instanceof Playlist) {
                Playlist playlist = (Playlist) nowPlayingItem;
                groupCallback.showFragment(SongsListFragment.newInstance(
                        playlist.toMediaItem().getMediaId(), null, null, playlist, true, false));
            }
            // Reset whether or not a playlist was selected, so the restore runs at most once.
            restore = false;
        }
    }

    @Override
    public String getFocusTag() {
        return "PlaylistsList";
    }

    @Override
    protected String getListKey() {
        return "__playlists__";
    }
}
