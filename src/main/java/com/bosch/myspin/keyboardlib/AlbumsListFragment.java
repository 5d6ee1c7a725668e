/*
 * Shows the albums under one artist as a music list. The media id, the parent artist and the
 * restore and now-playing flags come from the fragment arguments. A click on an album opens its
 * songs list. If the fragment was created with the restore flag, the first FILLED state of the
 * adapter opens the songs list for the adapter's selected album without any click, with restore
 * still on and the now-playing flag passed through, so a saved path can be rebuilt one level at a
 * time.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.virtualapps.music.datatypes.Album;
import com.bosch.myspin.virtualapps.music.datatypes.Artist;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;

public class AlbumsListFragment extends AbstractMusicListFragment<Album> {
    /**
     * The values go into the arguments Bundle so that onCreate can read them back under the same
     * keys when the fragment is created.
     */
    public static AlbumsListFragment newInstance(String mediaItemId, Artist parent, boolean restore, boolean playing) {
        AlbumsListFragment fragment = new AlbumsListFragment();
        Bundle args = new Bundle();
        args.putString("MediaItemId", mediaItemId);
        args.putParcelable("Parent", parent);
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
            // getParcelable returns a Parcelable, so the parent artist is cast to MusicEntity.
            parent = (MusicEntity) args.getParcelable("Parent");
            restore = args.getBoolean("Restore");
            nowPlaying = args.getBoolean("NowPlaying");
        }
    }

    @Override
    protected String restorePosition() {
        return "__albums__";
    }

    @Override
    public void onItemClick(Album album) {
        // A user click always opens a fresh songs list, with restore and now-playing both off.
        actionCallback2.showFragment(SongsFragment.newInstance(album.toMediaItem().getMediaId(),
                album, null, false, false));
    }

    @Override
    public void onStateChanged(MySpinScrollableRecyclerView.StateListener.AdapterState state) {
        super.onStateChanged(state);
        // super runs first so the base class handles the state before any navigation starts.
        if (restore && state == MySpinScrollableRecyclerView.StateListener.AdapterState.FILLED) {
            MusicEntity item = adapter.getSelectedItem();
            if (item instanceof Album)
                actionCallback2.showFragment(SongsFragment.newInstance(((Album) item).toMediaItem().getMediaId(),
                        (Album) item, null, true, nowPlaying));
            // The flag is cleared even when the selected item is not an Album, so a later FILLED
            // state never navigates again.
            restore = false;
        }
    }

    @Override
    public String getFocusTag() {
        return "AlbumsList";
    }
}
