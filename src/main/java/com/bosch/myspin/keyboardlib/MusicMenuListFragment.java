/*
 * Shows a music menu list of media entries and turns taps on them into navigation through the
 * host's MusicAppListCallback. The host activity supplies that callback in onAttach, and onResume
 * asks it to build the list adapter. A tapped entry either reloads the current list, opens one of
 * four grouping screens, or shows the now-playing view. Focus handling delegates to the scrollable
 * base class and falls back to focusing the list as a whole.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.music.ui.MusicAppListCallback;
import com.bosch.myspin.virtualapps.music.ui.ToggleListener;

public class MusicMenuListFragment extends ScrollableListFragment implements ItemClickListener<ListEntry>, ToggleListener {

    /**
     * Taken from the attaching context; it stays null if that context does not implement the
     * interface.
     */
    protected MusicAppListCallback callback;
    protected BrowseAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MusicAppListCallback) {
            callback = (MusicAppListCallback) context;
        } else {
            Log.e("MySpin:MusicMenuList", context.toString() + " must implement MusicTwoWheelerAppActionCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        scrollBar.setThumbColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.music_menu_accent));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter == null) {
            // The adapter is built only once and then reused across later pause/resume cycles, so
            // its selection survives; it is still reattached to the RecyclerView on every resume.
            adapter = callback.createListAdapter(this);
        }
        recyclerView.setAdapter(adapter);
        // onPause undoes this with removeListener(this), so the fragment is only registered with
        // the callback while resumed.
        callback.onConnectionStateChanged(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        callback.removeListener(this);
    }

    @Override
    public void resumeFocus() {
        // When edit mode is active and an entry is selected, that entry gets focus. Otherwise
        // isFocusRestorable() both tries the restore and reports the result, and the whole list is
        // focused only if that attempt failed.
        if (actionCallback.isActive() && adapter.hasSelection()) {
            recyclerView.focusItemAt(adapter.getSelectedIndex());
        } else if (!isFocusRestorable()) {
            recyclerView.requestFocus();
        }
    }

    @Override
    public void onItemClick(ListEntry listEntry) {
        MediaBrowserCompat.MediaItem item = listEntry.getMediaItem();
        // The now-playing entry is matched by identity and checked before its media item is read.
        if (listEntry == adapter.getNowPlayingItem()) {
            callback.onTodayClicked();
        } else if (item != null) {
            String mediaId = item.getMediaId();

            // The checks run in order, so a category match with the adapter's current media id
            // reloads items in place even if the id also has one of the prefixes below. Null ids
            // and unknown prefixes do nothing; for example "__albums__x" with no category match
            // opens the albums grouping screen with restoreFocus off.
            if (mediaId != null &&
                    MediaPaths.isCategoryMatch(adapter.getMediaId(), mediaId)) {
                callback.loadItems(mediaId);
            } else if (mediaId != null && mediaId.startsWith("__songs__")) {
                callback.showFragment(SongsGroupingFragment.newInstance(mediaId, false));
            } else if (mediaId != null && mediaId.startsWith("__albums__")) {
                callback.showFragment(AlbumsGroupingFragment.newInstance(mediaId, false));
            } else if (mediaId != null && mediaId.startsWith("__artists__")) {
                callback.showFragment(ArtistsGroupingFragment.newInstance(mediaId, false));
            } else if (mediaId != null && mediaId.startsWith("__playlists__")) {
                callback.showFragment(PlaylistsGroupingFragment.newInstance(mediaId, false));
            }
        }
    }

    @Override
    public void onCustomToggle(String mediaId, boolean checked) {
        adapter.setMediaId(mediaId, checked);
    }

    @Override
    public boolean isFocusRestorable() {
        // Asks for the restore with the current edit-mode flag. In edit mode restoreFocus always
        // returns true, so this method then never reports failure.
        return restoreFocus(actionCallback.isActive());
    }

    @Override
    public boolean restoreFocus(boolean wasEditMode) {
        // Stays true in edit mode even when the base restore fails, because the list has taken
        // focus in that case.
        boolean success = true;
        if (wasEditMode) {
            // In edit mode the list itself takes focus when nothing else could be restored
            if (!(super.restoreFocus(true))) {
                recyclerView.requestFocus();
            }
        } else {
            success = super.restoreFocus(false);
        }
        return success;
    }

    @Override
    public String getFocusTag() {
        return "MenuList";
    }

    @Override
    public boolean handleFocusDirection(int action, boolean repeated) {
        // Returns false, so no focus-direction event is consumed here.
        return false;
    }
}
