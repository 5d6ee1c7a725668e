/*
 * Shows a list of media items for an activity implementing MusicAppScrollCallback. onResume asks
 * that callback once for a MediaListAdapter keyed by restorePosition() and subscribes it, then
 * marks the current media id on every resume. Adapter state changes drive the now-playing control:
 * it is shown when the list is filled and hidden when it is empty. Focus restore and row centring
 * favour the adapter's selected position, and the listener registered in onResume is removed in
 * onPause.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView.StateListener.AdapterState;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.ui.MusicAppScrollCallback;
import com.bosch.myspin.virtualapps.music.ui.ToggleListener;

/**
 * Abstract Fragment with an {@link RecyclerView} of media items
 * based on the provided MediaItemId.
 */
public abstract class AbstractMusicListFragment<T extends MusicEntity>
        extends ScrollableListFragment
        implements ItemClickListener<T>, SelectionListener, ToggleListener {

    protected MediaListAdapter<T> adapter;
    protected String mediaItemId;
    protected MusicEntity parent;
    /**
     * The activity as MusicAppScrollCallback; stays unset if the activity does not implement it,
     * which is only logged.
     */
    protected MusicAppScrollCallback actionCallback2;
    protected boolean restore;
    /**
     * Set by subclasses from their arguments; not read in this class.
     */
    protected boolean nowPlaying;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MusicAppScrollCallback) {
            actionCallback2 = (MusicAppScrollCallback) context;
        } else {
            Log.e("MySpin:MusicList", context.toString()
                    + " must implement MusicFourWheelerAppActionCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set correct focus neighbors
        recyclerView.setNextFocusDownId(recyclerView.getId());
        headerText.setText(getResources().getString(R.string.HEADER_TEXT));
        scrollBar.setThumbColor(ContextCompat.getColor(getActivity(),
                R.color.BACKGROUND_COLOR));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter == null) {
            // Created only once; the subclass key (such as "__songs__" in SongsFragment) is the
            // first argument, and the page is reported as selected before subscribing.
            adapter = actionCallback2.createAdapter(restorePosition(), mediaItemId, parent,
                    this, this);
            recyclerView.setAdapter(adapter);
            actionCallback2.onPageSelected(recyclerView.getId());
            adapter.subscribe();
        }
        // Runs on every resume so the marked row follows the callback's current media id.
        adapter.setSelectedMediaId(actionCallback2.getMediaId());
        // Paired with removeListener in onPause.
        actionCallback2.onConnectionStateChanged(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        actionCallback2.removeListener(this);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Despite its name, this returns the list's current adapter state.
     */
    public AdapterState hasFocusToRestore() {
        return recyclerView.getState();
    }

    public boolean isFilled() {
        return recyclerView.getState() == AdapterState.FILLED;
    }

    @Override
    public void onStateChanged(AdapterState state) {
        super.onStateChanged(state);
        notifyScrollState(state);
    }

    private void notifyScrollState(AdapterState state) {
        switch (state) {
            case FILLED:
                actionCallback2.setNowPlayingVisible(true);
                break;
            case EMPTY:
                actionCallback2.setNowPlayingVisible(false);
                break;
            // Any other state leaves the now-playing visibility as it was.
            default:
                break;
        }
    }

    public void setFocusNeighbors(int upId, int startId) {
        recyclerView.setNextFocusUpId(upId);
        // Right-to-left layouts are mirrored: startId becomes the right neighbor and left loops
        // back to the list. Otherwise startId becomes the left neighbor and right loops back.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            recyclerView.setNextFocusRightId(startId);
            recyclerView.setNextFocusLeftId(recyclerView.getId());
        } else {
            recyclerView.setNextFocusLeftId(startId);
            recyclerView.setNextFocusRightId(recyclerView.getId());
        }
    }

    @Override
    public void onCustomToggle(String action, boolean selected) {
        // Only the action is used, as the new selected media id; the selected flag is ignored
        // here.
        adapter.setSelectedMediaId(action);
    }

    @Override
    public void onPositionSelected(int position) {
        // center the selected row vertically
        int pos = (int) ((recyclerView.getHeight()) / 2F - ScreenHelper.getRowHeight() / 2F);
        // With a 600 px list and 100 px rows the offset is 300 - 50 = 250, which puts the row's
        // middle at 300.
        layoutManager.scrollToPositionWithOffset(position, pos);
        // Focus moves to the row only when the action callback is active and list mode is off.
        if (actionCallback.isActive() && !actionCallback2.isListMode()) {
            recyclerView.focusItemAt(position);
        }
    }

    @Override
    public void resumeFocus() {
        recyclerView.setFocusSuppressed(false);
        actionCallback2.onPageSelected(recyclerView.getId());
        // Re-applies the now-playing visibility for this list's state when the page comes back.
        notifyScrollState(recyclerView.getState());
        if (adapter.hasSelection()) {
            onPositionSelected(adapter.getSelectedPosition());
        } else {
            super.resumeFocus();
        }
    }

    @Override
    public void suspendFocus() {
        recyclerView.setFocusSuppressed(true);
        super.suspendFocus();
    }

    @Override
    public boolean isFocusRestorable() {
        // Focus restore is only attempted on a filled list; any other state reports false.
        if (recyclerView.getState() == AdapterState.FILLED) {
            return restoreFocus(actionCallback.isActive());
        }
        return false;
    }

    @Override
    public boolean restoreFocus(boolean focused) {
        if (focused) {
            // A selection takes precedence over the saved focus; if neither applies, the result of
            // requestFocus is returned instead of true.
            if (adapter.hasSelection()) {
                onPositionSelected(adapter.getSelectedPosition());
            } else if (!super.restoreFocus(true)) {
                return recyclerView.requestFocus();
            }
        } else {
            return super.restoreFocus(false);
        }
        return true;
    }

    @Override
    public boolean handleFocusDirection(int direction, boolean moveToOtherView) {
        // Either of these two direction codes scrolls the list back to its first row; the method
        // always returns false.
        if (direction == 1
                || direction == 1011) {
            // scroll to top
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        return false;
    }

    /**
     * Key passed as the first argument of createAdapter in onResume.
     */
    protected abstract String restorePosition();
}
