/*
 * Builds a filtered music list with a header (back button, category icon and title) above the
 * scrolling list, for an activity implementing MusicAppListCallback. onAttach keeps that callback.
 * onCreateView wires the header and the focus neighbours. onResume asks the callback once for a
 * MusicGroupAdapter keyed by getListKey(), then re-applies the current media id and shuffle flag
 * on every resume. Toggles and selections keep filterGroup and the title in step with the adapter,
 * and the listener registered in onResume is removed in onPause.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.music.datatypes.MusicEntity;
import com.bosch.myspin.virtualapps.music.datatypes.MusicGroup;
import com.bosch.myspin.virtualapps.music.ui.MusicAppListCallback;
import com.bosch.myspin.virtualapps.music.ui.ToggleListener;

/**
 * Abstract Fragment with an {@link RecyclerView} of the type <code>T</code> and initializes the
 * {@link RecyclerView} based on Grouping or Filtering of the entities. 
 */
public abstract class AbstractFilteredMusicListFragment<T extends MusicEntity>
        extends ScrollableListFragment implements View.OnClickListener,
        ItemClickListener<T>, SelectionListener, ToggleListener {

    /**
     * Created lazily in onResume and kept for the fragment's lifetime; the callback may return
     * null, which onResume and onDestroy check.
     */
    protected MusicGroupAdapter<T> adapter;
    protected String mediaItemId;
    protected MusicEntity parent;
    /**
     * Null means no grouping; when set, updateTitle shows its name unless it is the "all" group.
     */
    protected MusicGroup filterGroup;
    protected View backButton;
    protected TextView titleView;
    protected MusicAppListCallback groupCallback;
    protected boolean restore;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context implementing MusicAppListCallback becomes groupCallback; otherwise the
        // mismatch is only logged and groupCallback stays unset.
        if (context instanceof MusicAppListCallback) {
            groupCallback = (MusicAppListCallback) context;
        } else {
            Log.e("MySpin:MusicList", context.toString()
                    + " must implement MusicTwoWheelerAppActionCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        if (root != null) {
            ViewStub headerStub = (ViewStub) root.findViewById(R.id.HEADER_STUB);
            headerStub.setLayoutResource(R.layout.header_layout);

            headerStub.inflate();
            final RelativeLayout header = (RelativeLayout) root.findViewById(R.id.HEADER);
            // Set height of the header layout to one row height.
            header.getLayoutParams().height = (int) (ScreenHelper.getRowHeight());
            final RelativeLayout container2 = (RelativeLayout) root.
                    findViewById(R.id.LIST_CONTAINER);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container2.getLayoutParams();
            // Places the list below the row-high header so the header does not cover the first
            // rows.
            params.addRule(RelativeLayout.BELOW, header.getId());
            container2.setLayoutParams(params);

            backButton = root.findViewById(R.id.BACK_BUTTON);
            backButton.setOnClickListener(this);
            headerText.setText(getResources().getString(R.string.HEADER_TEXT));
            ImageView icon = (ImageView) root.findViewById(R.id.ICON);

            // The drawable is looked up first but applied only when mediaItemId is set, so a null
            // id keeps the layout's icon.
            Drawable drawable = MediaCategories.getCategoryIcon(getActivity(), mediaItemId);
            if (mediaItemId != null) {
                icon.setImageDrawable(drawable);
            }
            titleView = (TextView) root.findViewById(R.id.TITLE);
            titleView.setTextColor(ContextCompat.getColor(getActivity(),
                    R.color.TITLE_COLOR));
            updateTitle();
            // set scroll bar style
            scrollBar.setThumbColor(ContextCompat.getColor(getActivity(),
                    R.color.BACKGROUND_COLOR));
            backButton.setBackgroundResource(R.drawable.background);
            // Set up correct neighbors
            recyclerView.setNextFocusUpId(recyclerView.getId());
            recyclerView.setNextFocusDownId(recyclerView.getId());
        }
        return root;
    }

    private void updateTitle() {
        // try to apply group text
        if (filterGroup != null) {
            if (!filterGroup.isAll()) {
                titleView.setText(filterGroup.getName());
            }
        }
    }

    protected abstract String getListKey();

    @Override
    public void onResume() {
        super.onResume();
        if (adapter == null) {
            // Created only once; the group is set before subscribe so it is already in place when
            // the subscription starts.
            adapter = groupCallback.createAdapter(getListKey(), mediaItemId, parent, this, this);
            if (adapter != null) { // subscribe to the adapter only if it is available
                if (filterGroup != null) {
                    adapter.setGroup(filterGroup);
                }
                adapter.subscribe();
            }
            recyclerView.setAdapter(adapter);
        }
        if (adapter != null) {
            // Runs on every resume so the marked item and shuffle state follow the callback's
            // current values.
            adapter.setFilter(groupCallback.getMediaId(), groupCallback.isShuffleEnabled());
            // With a selection present, the adapter's group replaces filterGroup so the title
            // matches it.
            if (filterGroup != null && adapter.hasSelection()) {
                filterGroup = adapter.getMusicGroup();
                updateTitle();
            }
        }
        // Registers this fragment with the callback; onPause undoes this with removeListener.
        groupCallback.onConnectionStateChanged(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        groupCallback.removeListener(this);
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onCustomToggle(String action, boolean selected) {
        boolean hadSelection = adapter.hasSelection(); // previous selection state
        adapter.setFilter(action, selected);
        if (filterGroup != null) {
            // hadSelection was read before setFilter could change it; the group is refreshed when
            // there was a selection, or when the "all" group is shown and a non-null action
            // arrives.
            if (hadSelection || (action != null && filterGroup.isAll())) {
                filterGroup = adapter.getMusicGroup();
                updateTitle();
            }
        }
    }

    @Override
    public void onPositionSelected(int position) {
        // Offset that centres the row: with a 600 px list and 100 px rows, 300 - 50 = 250, so the
        // row spans 250 to 350.
        int pos = (int) ((recyclerView.getHeight()) / 2F - ScreenHelper.getRowHeight() / 2F);
        layoutManager.scrollToPositionWithOffset(position, pos);
        if (actionCallback.isActive()) {
            recyclerView.focusItemAt(position);
        }
    }

    @Override
    public void resumeFocus() {
        recyclerView.setFocusSuppressed(false);
        if (adapter.hasSelection()) {
            // A selection is scrolled to the centre; without one, focus is requested only when
            // isFocusRestorable reports false.
            onPositionSelected(adapter.getSelectedIndex());
        } else if (!isFocusRestorable()) {
            recyclerView.requestFocus();
        }
    }

    @Override
    public void suspendFocus() {
        recyclerView.setFocusSuppressed(true);
        super.suspendFocus();
    }

    @Override
    public boolean isFocusRestorable() {
        // With an active callback, restoreFocus(true) always returns true and may already have
        // moved focus; otherwise the superclass decides.
        return restoreFocus(actionCallback.isActive());
    }

    @Override
    public boolean restoreFocus(boolean focused) {
        if (focused) {
            if (!super.restoreFocus(true)) {
                recyclerView.requestFocus();
            }
        } else {
            return super.restoreFocus(false);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            groupCallback.popFragment();
        }
    }

    @Override
    public boolean handleFocusDirection(int direction, boolean moveToOtherView) {
        if (!moveToOtherView) {
            // Direction 0 from inside the list moves focus to the back button when it is visible
            // and the callback is active; the current focus is saved first so it can be restored.
            // The method always returns false.
            if (direction == 0
                    && actionCallback.isActive() && backButton.getVisibility() == View.VISIBLE) {
                saveFocusState();
                backButton.setFocusable(true);
                backButton.requestFocus();
            }
        }
        return false;
    }

    @Override
    protected void onLeaveFocus() {
        // While the back button holds focus the superclass leave handling is skipped, so focusing
        // the header is not treated as leaving the list.
        if (!backButton.isFocused()) {
            super.onLeaveFocus();
        }
    }
}
