/*
 * Base for list screens built on a scrollable RecyclerView with an empty-text view and a
 * scrollbar. onPause records the first visible row and its pixel offset. onResume scrolls back at
 * once, or, while the adapter is still uninitialized, waits until the state listener reports
 * FILLED. Separately, the stable id of the focused item is saved and focus returns to it when
 * restoreFocus asks.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.connectedcommon.scroll.ScrollBar;

public abstract class ScrollableListFragment extends BaseFragment implements MySpinScrollableRecyclerView.StateListener {
    protected LinearLayoutManager layoutManager;
    protected MySpinScrollableRecyclerView recyclerView;
    protected ScrollBar scrollBar;
    protected TextView headerText;

    private boolean pendingRestore;
    private int savedPosition = -1;
    private int savedOffset;
    /**
     * -1 means there is no focused item to restore.
     */
    private long savedItemId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scrollable_list, container, false);
        recyclerView = (MySpinScrollableRecyclerView) view.findViewById(R.id.recycler_view);
        // Replaces the id from the layout with a generated one, so each inflated list gets its own
        // id.
        recyclerView.setId(View.generateViewId());
        headerText = (TextView) view.findViewById(R.id.empty_text);
        scrollBar = (ScrollBar) view.findViewById(R.id.scroll_bar);

        headerText.setText(getResources().getString(R.string.empty_list));

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setEmptyView(headerText);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setStateListener(this);
        recyclerView.setHasFixedSize(true);

        scrollBar.setScrollable(recyclerView);
        scrollBar.setThumbColor(ContextCompat.getColor(getActivity(), R.color.scrollbar_thumb));

        return view;
    }

    @Override
    public void onResume() {
        // With no adapter data yet there is nothing to scroll, so the restore waits for
        // onStateChanged.
        if (recyclerView.getState() == MySpinScrollableRecyclerView.StateListener.AdapterState.UNINITIALIZED) {
            pendingRestore = true;
        } else {
            restorePosition();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        savedPosition = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleItem = layoutManager.getChildAt(0);
        if (firstVisibleItem != null) {
            // The first row's top edge relative to the padding is zero or negative when the row is
            // partly scrolled off. Passing it back to scrollToPositionWithOffset restores the
            // exact pixel position.
            savedOffset = firstVisibleItem.getTop() - layoutManager.getPaddingTop();
        } else {
            savedOffset = 0;
        }
        super.onPause();
    }

    @Override
    public void saveFocusState() {
        if (hasContent()) {
            View focused = recyclerView.getFocusedChild();
            // An empty list leaves the previously saved id unchanged.
            savedItemId = focused != null ? recyclerView.getChildItemId(focused) : -1;
        }
    }

    @Override
    public void onStateChanged(MySpinScrollableRecyclerView.StateListener.AdapterState state) {
        if (state == MySpinScrollableRecyclerView.StateListener.AdapterState.FILLED && pendingRestore) {
            // The flag is cleared before scrolling, so later FILLED notifications do not jump
            // back.
            pendingRestore = false;
            restorePosition();
        }
    }

    private void restorePosition() {
        layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
    }

    public boolean hasContent() {
        return layoutManager.getItemCount() > 0;
    }

    private boolean hasFocusToRestore() {
        // True only when an id was saved and the view accepted focus on that item.
        return savedItemId != -1 && recyclerView.setFocusedItem(savedItemId, -1);
    }

    @Override
    public boolean restoreFocus(boolean hasFocus) {
        if (hasFocus) {
            return hasFocusToRestore();
        } else {
            // Losing focus discards the saved item, so a later restore cannot refocus an old row.
            savedItemId = -1;
            return false;
        }
    }
}
