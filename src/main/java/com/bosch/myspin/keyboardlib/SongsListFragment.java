/*
 * Lists songs, optionally filtered by a group and tied to a parent album or playlist, and plays
 * the song that is tapped. newInstance and onCreate move the media id, filter, parent, restore
 * flag and shuffle-all flag through arguments. When the adapter first fills, a pending restore
 * opens the now-playing view; otherwise a pending shuffle-all starts playback.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.virtualapps.music.datatypes.Album;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;
import com.bosch.myspin.virtualapps.music.datatypes.Playlist;
import com.bosch.myspin.virtualapps.music.datatypes.Song;

public class SongsListFragment extends AbstractFilteredMusicListFragment<Song> {

    /**
     * Set from the arguments and cleared after it fires once on a FILLED state.
     */
    public boolean shuffleAll;

    public static SongsListFragment newInstance(String mediaId, MusicGroup filterGroup, Album parentAl, Playlist parentPl, boolean restoreFocus, boolean shuffleAll) {
        SongsListFragment fragment = new SongsListFragment();
        Bundle args = new Bundle();

        args.putString("MediaItemId", mediaId);
        args.putParcelable("Filter", filterGroup);
        // The album wins if both parents are given. With neither given no "Parent" key is written,
        // so onCreate reads back null.
        if(parentAl != null){
            args.putParcelable("Parent", parentAl);
        }else if(parentPl != null){
            args.putParcelable("Parent", parentPl);
        }
        args.putBoolean("Restore", restoreFocus);
        args.putBoolean("AllShuffle", shuffleAll);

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
            parent = args.getParcelable("Parent");
            restore = args.getBoolean("Restore");
            shuffleAll = args.getBoolean("AllShuffle");
        }
    }

    @Override
    public void onItemClick(Song clickedEntry) {
        // Titles starting with the playlists or albums prefix, or exactly "__songs__", count as
        // grouping entries. Such an entry only toggles shuffle when shuffle is on and a song is
        // selected; otherwise it is played with the grouping flag set.
        boolean calledFromGrouping = clickedEntry.getTitle().startsWith("__playlists__")
                || clickedEntry.getTitle().startsWith("__albums__")
                || clickedEntry.getTitle().equals("__songs__");
        if (calledFromGrouping && groupCallback.isShuffleEnabled() && adapter.hasSelection()) {
            groupCallback.toggleShuffle();
        } else {
            groupCallback.playSong(clickedEntry, calledFromGrouping);
        }
    }

    @Override
    public void onStateChanged(MySpinScrollableRecyclerView.StateListener.AdapterState state) {
        super.onStateChanged(state);
        // Restore takes priority. If both flags are set, the first FILLED opens the now-playing
        // view and clears restore, and shuffleAll stays set until a later FILLED.
        if (restore && state == MySpinScrollableRecyclerView.StateListener.AdapterState.FILLED) {
            groupCallback.onTodayClicked();
            restore = false;
        } else if (shuffleAll && state == MySpinScrollableRecyclerView.StateListener.AdapterState.FILLED) {
            // Plays a synthetic "__songs__" entry with the grouping flag true, as a tap on a
            // grouping entry would.
            groupCallback.playSong(new Song("__songs__"), true);
            shuffleAll = false;
        }
    }

    @Override
    public String getFocusTag() {
        return "SongsList";
    }

    @Override
    protected String getListKey() {
        return "__songs__";
    }
}
