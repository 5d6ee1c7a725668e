package com.bosch.myspin.keyboardlib;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.connectedcommon.scroll.adapter.ListGroupAdapter;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;
import com.bosch.myspin.virtualapps.music.ui.MusicAppListCallback;

/**
 * Abstract Fragment with an {@link RecyclerView} that maintains two adapters - one which contains
 * a list of the elements of the class <code>T</code> and another which contains a list of
 * the elements of the class {@link MusicGroup}.
 */
public abstract class AbstractMusicGroupingFragment<T extends MusicEntity>
        extends AbstractFilteredMusicListFragment<T>
        implements ListGroupAdapter.LongListListener {

    /**
     * Wraps the item adapter. Both are created together in onResume, and group mode shows this one
     * instead of the item adapter.
     */
    protected GroupAdapter groupAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MusicAppListCallback) {
            // Sets the same groupCallback field as the superclass onAttach.
            groupCallback = (MusicAppListCallback) context;
        } else {
            Log.e("MySpin:MusicGroupList", context.toString()
                    + " must implement MusicTwoWheelerAppActionCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        titleView.setText(MediaCategories.getCategoryTitle(getActivity(), mediaItemId));
        return root;
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so the superclass sees a non-null adapter and skips its own
        // creation and setAdapter. Which adapter the list shows is left to onLongListChanged.
        if (adapter == null) {
            // Grouping lists have no parent entity.
            adapter = groupCallback.createAdapter(getListKey(), mediaItemId, null, this, this);
            groupAdapter = new GroupAdapter(adapter, hasFocusToRestore(), this, restorePosition());
            adapter.subscribe();
        }
        // Needs groupAdapter, so it must follow the creation block.
        groupAdapter.setChecked(groupCallback.getMediaId(), groupCallback.isShuffleEnabled());
        super.onResume();
    }

    /**
     * Provides the click listener for the group entries.
     *
     * @return an
     * {@link com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener}
     * for list group adapter entries
     */
    protected abstract ItemClickListener<MusicGroup> hasFocusToRestore();

    protected abstract boolean restorePosition();

    @Override
    public void onLongListChanged(boolean group) {
        // Switching mode swaps the adapter on the same RecyclerView and forces a full rebind.
        if (group) {
            recyclerView.setAdapter(groupAdapter);
            groupAdapter.notifyDataSetChanged();
        } else {
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCustomToggle(String action, boolean selected) {
        super.onCustomToggle(action, selected);
        groupAdapter.setChecked(action, selected);
    }

    @Override
    public void onPositionSelected(int position) {
        // While the group adapter or no adapter is shown, position is ignored and the selected
        // group index is centered instead.
        if ((recyclerView.getAdapter() == null) || (recyclerView.getAdapter() != adapter)) {
            groupAdapter.notifyDataSetChanged();
            int index = groupAdapter.getSelectedIndex();
            int pos = (int) ((recyclerView.getHeight()) / 2F - ScreenHelper.getRowHeight() / 2F);
            layoutManager.scrollToPositionWithOffset(index, pos);
            if (actionCallback.isActive()) {
                recyclerView.focusItemAt(index);
            }
        } else {
            super.onPositionSelected(position);
        }
    }
}
