package com.bosch.myspin.keyboardlib;

import android.os.Bundle;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.music.datatypes.Album;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;

/**
 * Display a {@link RecyclerView} of categorized {@link Album} items.
 */
public class AlbumsGroupingFragment extends AbstractMusicGroupingFragment<Album> {

    /**
     * Fragment creation factory method.
     *
     * @param mediaId      the complete media ID of the MediaItem
     * @param restoreState if <code>true</code> the state should be restored
     * @return A new instance of fragment {@link AlbumsGroupingFragment}.
     */
    public static AlbumsGroupingFragment newInstance(String mediaId, boolean restoreState) {
        AlbumsGroupingFragment fragment = new AlbumsGroupingFragment();
        Bundle args = new Bundle();
        args.putString("MediaItemId", mediaId);
        // No parent or filter is stored; grouping lists always create their adapter with a null
        // parent.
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
        // Passed as the last argument of the GroupAdapter constructor in the base onResume.
        return false;
    }

    @Override
    protected ItemClickListener<MusicGroup> hasFocusToRestore() {
        // GroupAdapter uses this listener for clicks on group rows.
        return groupListener;
    }

    private ItemClickListener<MusicGroup> groupListener = new ItemClickListener<MusicGroup>() {
        @Override
        public void onItemClick(MusicGroup item) {
            // A clicked group opens the album list filtered by that group, with no artist parent
            // and no restore.
            groupCallback.showFragment(AlbumsFragment.newInstance(mediaItemId, item, null, false));
        }
    };

    @Override
    public void onItemClick(Album item) {
        groupCallback.showFragment(SongsListFragment.newInstance(item.toMediaItem().
                getMediaId(), null, item, null, false, false));
    }

    @Override
    public void onLongListChanged(boolean group) {
        super.onLongListChanged(group);
        // Restore is consumed on the first onLongListChanged call in either mode. Group mode opens the
        // selected group; list mode opens the selected album's songs.
        if (restore && group) {
            MusicGroup marker = groupAdapter.getSelectedGroup();
            // open the selected group
            groupCallback.showFragment(AlbumsFragment.newInstance(mediaItemId, marker, null, true));
            restore = false;
        } else if (restore) {
            MusicEntity item = adapter.getSelectedItem();
            // open the songs of the selected album
            if (item instanceof Album) {
                Album album = (Album) item;
                groupCallback.showFragment(
                        SongsListFragment.newInstance(album.toMediaItem().getMediaId(),
                                null, album, null, true, false));
            }
            // Cleared even when no album is selected, so the restore is never retried.
            restore = false;
        }
    }

    @Override
    protected String getListKey() {
        // Same key as AlbumsFragment, so both request their adapter with the same key.
        return "__albums__";
    }

    @Override
    public String getFocusTag() {
        return "AlbumsGroupingList";
    }
}
