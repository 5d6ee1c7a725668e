package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView.StateListener.AdapterState;
import com.bosch.myspin.virtualapps.music.datatypes.Album;
import com.bosch.myspin.virtualapps.music.datatypes.Playlist;
import com.bosch.myspin.virtualapps.music.datatypes.Song;

/**
 * A {@link AbstractMusicListFragment} subclass to display a {@link RecyclerView} of songs.
 */
public class SongsFragment extends AbstractMusicListFragment<Song> {

    /**
     * Fragment creation factory method.
     *
     * @param mediaId      the complete media ID of the MediaItem
     * @param album        the parent album, or {@code null} if the songs are not shown within an
     *                     album
     * @param playlist     the parent playlist, or {@code null} if the songs are not shown
     *                     within a playlist
     * @param restore      if <code>true</code> the restore handling runs once the list is filled
     * @param restoreState if <code>true</code> the now playing action is triggered when restoring
     * @return A new instance of fragment {@link SongsFragment}.
     */
    public static SongsFragment newInstance(String mediaId, Album album, Playlist playlist,
                                            boolean restore, boolean restoreState) {
        SongsFragment fragment = new SongsFragment();
        Bundle args = new Bundle();
        args.putString("MediaItemId", mediaId);
        // An album wins when both parents are given. With neither, no Parent entry is stored and
        // parent is null after onCreate.
        if (album != null) {
            args.putParcelable("Parent", album);
        } else if (playlist != null) {
            args.putParcelable("Parent", playlist);
        }
        args.putBoolean("Restore", restore);
        args.putBoolean("NowPlaying", restoreState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the id and parent stay null and both flags stay false.
        if (args != null) {
            mediaItemId = args.getString("MediaItemId");
            parent = args.getParcelable("Parent");
            restore = args.getBoolean("Restore");
            nowPlaying = args.getBoolean("NowPlaying");
        }
    }

    @Override
    public void onItemClick(Song item) {
        // Plays the clicked song with the shuffle setting current at click time.
        actionCallback2.playSong(item, actionCallback2.isShuffleEnabled());
    }

    @Override
    public void onStateChanged(AdapterState state) {
        super.onStateChanged(state);
        // Restore is one-shot. nowPlaying only decides whether onTodayClicked fires on the first
        // FILLED state.
        if (restore && state == AdapterState.FILLED) {
            if (nowPlaying) {
                actionCallback2.onTodayClicked();
            }
            restore = false;
        }
    }

    @Override
    protected String restorePosition() {
        // Key passed to createAdapter for this list.
        return "__songs__";
    }

    @Override
    public String getFocusTag() {
        return "SongsList";
    }
}
