package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.ItemFocusState;
import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView.StateListener;
import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView.StateListener.AdapterState;
import com.bosch.myspin.connectedcommon.scroll.ScrollBar;

/**
 * Common code for list fragments based on {@link ActionButtonFragment}.
 * <p>
 * Results should be supplied to a {@link MySpinScrollableRecyclerView}.
 * The scroll position and the focused item are saved and restored.
 * </p>
 */
public abstract class ScrollListFragment extends ActionButtonFragment
        implements StateListener {

    /**
     * The recycler view to handle most interaction
     */
    protected MySpinScrollableRecyclerView recyclerView;
    /**
     * View which is shown while loading the items.
     */
    protected View headerSpacer;
    /**
     * The scroll bar to show the current position.
     */
    protected ScrollBar scrollBar;
    /**
     * Shown when the recycler view is empty
     */
    protected TextView emptyView;
    /**
     * The current layout manager for this list.
     */
    protected LinearLayoutManager layoutManager;
    /**
     * The previously saved list position.
     */
    protected int savedPosition = ListView.INVALID_POSITION;
    /**
     * The saved offset of the first visible item in pixels.
     */
    protected int savedOffset;

    /**
     * The stable ID of the focused list item.<br>
     * Used to match a "new" list item again with the saved state.
     */
    protected long savedItemId = RecyclerView.NO_ID;
    /**
     * -1 means the focused item offered no focus parameter.
     */
    private long savedFocusKey;

    /**
     * A flag whether we need to scroll to the proper position once
     * the adapter is filled.
     */
    protected boolean pendingRestore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            // The layout inflated by ActionButtonFragment must contain content_stub; the list
            // views below come from scroll_list_content.
            ViewStub fragmentContent = (ViewStub) rootView.findViewById(R.id.content_stub);
            fragmentContent.setLayoutResource(R.layout.scroll_list_content);

            fragmentContent.inflate();

            recyclerView = (MySpinScrollableRecyclerView) rootView.findViewById(R.id.recycler_view);
            // assign a unique ID
            recyclerView.setId(View.generateViewId());
            emptyView = (TextView) rootView.findViewById(R.id.empty_view);
            headerSpacer = rootView.findViewById(R.id.header_spacer);
            scrollBar = (ScrollBar) rootView.findViewById(R.id.scroll_bar);

            // resize the view shown while loading the items
            headerSpacer.getLayoutParams().height = (int) ScreenHelper.getRowHeight();

            layoutManager = new LinearLayoutManager(getActivity());

            recyclerView.setEmptyView(emptyView);
            recyclerView.setLoadingView(headerSpacer);

            recyclerView.setLayoutManager(layoutManager);
            // Listen to adapter state changes
            recyclerView.setStateListener(this);
            recyclerView.setHasFixedSize(true);
            scrollBar.setScrollable(recyclerView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // An uninitialized list has no items to scroll to, so the restore is deferred until
        // onStateChanged reports FILLED.
        if (recyclerView.getState() == AdapterState.UNINITIALIZED) {
            pendingRestore = true;
        } else {
            restoreScrollPosition();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Saved on every pause, so the position restored on resume is the one at the last pause.
        saveScrollPosition();
        super.onPause();
    }

    /**
     * Call from the child implementation if the current
     * list scroll position should be saved.<p>
     * Use this whenever a data change could invalidate the saved data.
     */
    public void saveScrollPosition() {
        // When the list is empty this is RecyclerView.NO_POSITION (-1), the same as the initial
        // value.
        savedPosition = layoutManager.findFirstVisibleItemPosition();

        View firstChild = layoutManager.getChildAt(0);
        if (firstChild != null) {
            // Measured from the top padding. For example, a top of -30 with padding 16 stores -46,
            // which scrollToPositionWithOffset uses to restore the partial scroll.
            savedOffset = firstChild.getTop() - layoutManager.getPaddingTop();
        } else {
            savedOffset = 0;
        }
    }

    /**
     * Saves the last selected list item into our state object.
     */
    @Override
    public void saveFocusState() {
        // With no focused child the earlier saved item is kept rather than cleared.
        if (hasFocusedChild()) {
            long itemId = RecyclerView.NO_ID;
            View focusedItem = recyclerView.getFocusedChild();
            if (focusedItem != null) {
                itemId = recyclerView.getChildItemId(focusedItem);
                if (focusedItem instanceof ItemFocusState) {
                    savedFocusKey = ((ItemFocusState)focusedItem).getFocusParam();
                } else {
                    // -1 marks a focused view that does not implement ItemFocusState.
                    savedFocusKey = -1L;
                }
            }
            savedItemId = itemId;
        }
    }

    @Override
    public void onStateChanged(AdapterState newState) {
        // One-shot: later FILLED states do not move the list again.
        if (newState == AdapterState.FILLED && pendingRestore) {
            pendingRestore = false;
            restoreScrollPosition();
        }
    }

    /**
     * Check if there is any kind of child currently focused or not.
     * @return {@code true} if focus exists, {@code false} otherwise
     */
    public boolean hasFocusedChild() {
        return recyclerView.hasFocusedChild();
    }

    private void restoreScrollPosition() {
        layoutManager.scrollToPositionWithOffset(savedPosition, savedOffset);
    }

    private boolean restoreFocusedChild() {
        if (savedItemId != RecyclerView.NO_ID) {
            return recyclerView.setFocusedItem(savedItemId, savedFocusKey);
        } else {
            return false;
        }
    }

    @Override
    public boolean restoreFocus(boolean restore) {
        boolean returnValue = false;
        if (restore) {
            returnValue = restoreFocusedChild();
        } else {
            // Discarding clears both values so a later restore returns false.
            savedItemId = RecyclerView.NO_ID;
            savedFocusKey = -1L;
        }
        return returnValue;
    }

    /**
     * @return whether the list has more rows than it shows, so it can scroll
     */
    protected boolean canScroll() {
        return recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
    }
}
