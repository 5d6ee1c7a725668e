package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView.StateListener.AdapterState;
import com.bosch.myspin.virtualapps.music.datatypes.Album;
import com.bosch.myspin.virtualapps.music.datatypes.Artist;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;

/**
 * A {@link AbstractFilteredMusicListFragment} subclass to display a {@link RecyclerView} of a
 * filtered list of albums, optionally of a specific artist.
 */
public class AlbumsFragment extends AbstractFilteredMusicListFragment<Album> {

    /**
     * Fragment creation factory method.
     *
     * @param mediaId      the complete media ID of the MediaItem
     * @param filter       the marker group used to filter or group the displayed items
     * @param parent       the parent {@link Artist}, or {@code null} if the items are not shown
     *                     within an artist
     * @param restoreState if {@code true} the state should be restored
     * @return A new instance of fragment {@link AlbumsFragment}.
     */
    public static AlbumsFragment newInstance(String mediaId, MusicGroup filter, Artist parent,
                                             boolean restoreState) {
        AlbumsFragment fragment = new AlbumsFragment();
        Bundle args = new Bundle();
        args.putString("MediaItemId", mediaId);
        // Filter and parent may be null; onCreate then reads back null.
        args.putParcelable("Filter", filter);
        args.putParcelable("Parent", parent);
        args.putBoolean("Restore", restoreState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mediaItemId = args.getString("MediaItemId");
            // A null filterGroup means no group title and no group applied to the adapter.
            filterGroup = args.getParcelable("Filter");
            parent = args.getParcelable("Parent");
            restore = args.getBoolean("Restore");
        }
    }

    @Override
    public void onItemClick(Album item) {
        // Manual clicks open the album's songs without restore.
        groupCallback.showFragment(SongsListFragment.newInstance(item.toMediaItem().
                getMediaId(), null, item, null, false, false));
    }

    @Override
    public void onStateChanged(AdapterState state) {
        super.onStateChanged(state);
        // One-shot: the flag is cleared even without a selected album. Passing true keeps the
        // restore going into the song list.
        if (restore && state == AdapterState.FILLED) {
            MusicEntity item = adapter.getSelectedItem();
            // open the songs of the selected album
            if (item instanceof Album) {
                Album album = (Album) item;
                groupCallback.showFragment(
                        SongsListFragment.newInstance(album.toMediaItem().getMediaId(),
                                null, album, null, true, false));
            }
            restore = false;
        }
    }

    @Override
    protected String getListKey() {
        // Same key as AlbumsGroupingFragment.
        return "__albums__";
    }


    @Override
    public String getFocusTag() {
        return "AlbumsList";
    }
}
