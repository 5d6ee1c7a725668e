package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView.StateListener.AdapterState;
import com.bosch.myspin.virtualapps.music.datatypes.Artist;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;

/**
 * A {@link AbstractFilteredMusicListFragment} subclass to display a {@link RecyclerView} of a
 * filtered list of artists.
 */
public class ArtistsFragment extends AbstractFilteredMusicListFragment<Artist> {

    /**
     * Fragment creation factory method.
     *
     * @param mediaId      the complete media ID of the MediaItem
     * @param filter       the marker group used to filter or group the displayed items
     * @param restoreState if <code>true</code> the state should be restored
     * @return A new instance of fragment {@link ArtistsFragment}.
     */
    public static ArtistsFragment newInstance(String mediaId, MusicGroup filter,
                                              boolean restoreState) {
        ArtistsFragment fragment = new ArtistsFragment();
        Bundle args = new Bundle();
        args.putString("MediaItemId", mediaId);
        // A null filter is stored as null and read back as null.
        args.putParcelable("Filter", filter);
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
            // No parent is read; artist lists are never nested under another entity.
            filterGroup = args.getParcelable("Filter");
            restore = args.getBoolean("Restore");
        }
    }

    @Override
    public void onItemClick(Artist item) {
        groupCallback.showFragment(AlbumsFragment.newInstance(item.toMediaItem().
                getMediaId(), null, item, false));
    }

    @Override
    public void onStateChanged(AdapterState state) {
        super.onStateChanged(state);
        // One-shot. Passing true makes the album list in turn restore its own selection.
        if (restore && state == AdapterState.FILLED) {
            MusicEntity item = adapter.getSelectedItem();
            // open the albums of the selected artist
            if (item instanceof Artist) {
                Artist artist = (Artist) item;
                groupCallback.showFragment(
                        AlbumsFragment.newInstance(artist.toMediaItem().getMediaId(),
                                null, artist, true));
            }
            restore = false;
        }
    }

    @Override
    protected String getListKey() {
        // Same key as ArtistsGroupingFragment.
        return "__artists__";
    }

    @Override
    public String getFocusTag() {
        return "ArtistsList";
    }
}
