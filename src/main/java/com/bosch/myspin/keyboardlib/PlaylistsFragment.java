package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView.StateListener.AdapterState;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.Playlist;

/**
 * A {@link AbstractMusicListFragment} subclass to display a {@link RecyclerView} of all playlists.
 */
public class PlaylistsFragment extends AbstractMusicListFragment<Playlist> {

    /**
     * Fragment creation factory method.
     *
     * @param mediaId      the complete media ID of the MediaItem
     * @param restore      if <code>true</code> the selected playlist is opened once the list is filled
     * @param restoreState the now playing flag passed on to the opened playlist
     * @return A new instance of fragment {@link PlaylistsFragment}.
     */
    public static PlaylistsFragment newInstance(String mediaId, boolean restore,
                                                boolean restoreState) {
        PlaylistsFragment fragment = new PlaylistsFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate.
        args.putString("MediaItemId", mediaId);
        args.putBoolean("Restore", restore);
        args.putBoolean("NowPlaying", restoreState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: null id, and restore and nowPlaying
        // false.
        if (args != null) {
            mediaItemId = args.getString("MediaItemId");
            restore = args.getBoolean("Restore");
            nowPlaying = args.getBoolean("NowPlaying");
        }
    }

    @Override
    public void onItemClick(Playlist item) {
        // Opening a playlist by click never restores, so both flags are false.
        actionCallback2.showFragment(SongsFragment.newInstance(item.toMediaItem().getMediaId(),
                null, item, false, false));
    }

    @Override
    public void onStateChanged(AdapterState state) {
        super.onStateChanged(state);
        // Restore runs at most once. The flag is cleared on the first FILLED state even when the
        // selected item is not a playlist.
        if (restore && state == AdapterState.FILLED) {
            MusicEntity item = adapter.getSelectedItem();
            // open the songs of the selected playlist
            if (item instanceof Playlist) {
                Playlist playlist = (Playlist) item;
                actionCallback2.showFragment(SongsFragment.newInstance(playlist.toMediaItem().
                        getMediaId(), null, playlist, true, nowPlaying));
            }
            restore = false;
        }
    }

    @Override
    protected String restorePosition() {
        // Key passed to createAdapter for this list.
        return "__playlists__";
    }

    @Override
    public String getFocusTag() {
        return "PlaylistsList";
    }
}
