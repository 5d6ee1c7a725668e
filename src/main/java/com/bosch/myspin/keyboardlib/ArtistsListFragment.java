/*
 * Shows the top-level artists list and follows the same pattern as the albums list. A click on an
 * artist opens that artist's albums. With the restore flag set, the first FILLED state opens the
 * albums list for the adapter's selected artist, with restore still on and the now-playing flag
 * passed through, so the next level can carry on restoring.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.virtualapps.music.datatypes.Artist;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;

public class ArtistsListFragment extends AbstractMusicListFragment<Artist> {
    /**
     * Unlike the albums list, no parent entity goes into the arguments.
     */
    public static ArtistsListFragment newInstance(String mediaItemId, boolean restore, boolean playing) {
        ArtistsListFragment fragment = new ArtistsListFragment();
        Bundle args = new Bundle();
        args.putString("MediaItemId", mediaItemId);
        args.putBoolean("Restore", restore);
        args.putBoolean("NowPlaying", playing);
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
            nowPlaying = args.getBoolean("NowPlaying");
        }
    }

    @Override
    protected String restorePosition() {
        return "__artists__";
    }

    @Override
    public void onItemClick(Artist artist) {
        // The clicked artist becomes the parent of the albums list. Restore and now-playing are
        // off for user clicks.
        actionCallback2.showFragment(AlbumsListFragment.newInstance(artist.toMediaItem().getMediaId(),
                artist, false, false));
    }

    @Override
    public void onStateChanged(MySpinScrollableRecyclerView.StateListener.AdapterState state) {
        super.onStateChanged(state);
        if (restore && state == MySpinScrollableRecyclerView.StateListener.AdapterState.FILLED) {
            MusicEntity item = adapter.getSelectedItem();
            if (item instanceof Artist)
                actionCallback2.showFragment(AlbumsListFragment.newInstance(((Artist) item).toMediaItem().getMediaId(),
                        (Artist) item, true, nowPlaying));
            // The flag is reset even when no Artist is selected, so a later FILLED state, such as
            // after a reload, does not navigate again.
            restore = false;
        }
    }

    @Override
    public String getFocusTag() {
        return "ArtistsList";
    }
}
