package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.music.datatypes.Artist;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;

/**
 * A {@link AbstractMusicGroupingFragment} subclass to display a {@link RecyclerView} of all
 * artists.
 */
public class ArtistsGroupingFragment extends AbstractMusicGroupingFragment<Artist> {

    /**
     * Fragment creation factory method.
     *
     * @param mediaId      the complete media ID of the MediaItem
     * @param restoreState if <code>true</code> the state should be restored
     * @return A new instance of fragment {@link ArtistsGroupingFragment}.
     */
    public static ArtistsGroupingFragment newInstance(String mediaId, boolean restoreState) {
        ArtistsGroupingFragment fragment = new ArtistsGroupingFragment();
        Bundle args = new Bundle();
        args.putString("MediaItemId", mediaId);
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
            restore = args.getBoolean("Restore");
        }
    }

    @Override
    protected boolean restorePosition() {
        return false;
    }

    @Override
    protected ItemClickListener<MusicGroup> hasFocusToRestore() {
        return groupListener;
    }

    private ItemClickListener<MusicGroup> groupListener = new ItemClickListener<MusicGroup>() {
        @Override
        public void onItemClick(MusicGroup item) {
            // A clicked group opens the artist list filtered by that group, without restore.
            groupCallback.showFragment(ArtistsFragment.newInstance(mediaItemId, item, false));
        }
    };

    @Override
    public void onItemClick(Artist item) {
        // A clicked artist opens its albums with the artist as parent and no filter.
        groupCallback.showFragment(AlbumsFragment.newInstance(item.toMediaItem().
                getMediaId(), null, item, false));
    }

    @Override
    public void onLongListChanged(boolean group) {
        super.onLongListChanged(group);
        // Restore is consumed on the first onLongListChanged call. Group mode opens the selected group;
        // list mode opens the selected artist's albums, and both continue the restore.
        if (restore && group) {
            MusicGroup marker = groupAdapter.getSelectedGroup();
            // open the selected group
            groupCallback.showFragment(ArtistsFragment.newInstance(mediaItemId, marker, true));
            restore = false;
        } else if (restore) {
            MusicEntity item = adapter.getSelectedItem();
            // open the albums of the selected artist
            if (item instanceof Artist) {
                Artist artist = (Artist) item;
                groupCallback.showFragment(
                        AlbumsFragment.newInstance(artist.toMediaItem().getMediaId(),
                                null, artist, true));
            }
            // Cleared even when no artist is selected, so the restore is never retried.
            restore = false;
        }
    }

    @Override
    protected String getListKey() {
        // Same key as ArtistsFragment.
        return "__artists__";
    }

    @Override
    public String getFocusTag() {
        return "ArtistsGroupingList";
    }
}
