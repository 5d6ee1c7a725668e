/*
 * A RecyclerView that a scroll bar can drive and that handles key navigation itself: enter presses
 * and clicks the focused child, and arrow keys plus extra navigation key codes move focus between
 * children on key release, mapping horizontal directions to vertical ones. The stable id and focus
 * param of the focused adapter item are kept in focusedItemId and focusedItemParam, so whenever
 * that item's view is attached again onChildAttachedToWindow restores param and focus;
 * pendingFocus instead hands focus to the next focusable child attached. A data observer
 * registered in setAdapter hides the loading view, publishes EMPTY or FILLED state changes, drops
 * a remembered id that left the adapter and toggles the empty view. focusSuppressed stops the
 * focus requests in setFocusedItem, moveFocusToNeighbor and onChildAttachedToWindow.
 */
package com.bosch.myspin.connectedcommon.scroll;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView.StateListener.AdapterState;

/**
 * RecyclerView with key based focus navigation that can be controlled by a ScrollBar.
 */
@Keep
public class MySpinScrollableRecyclerView extends RecyclerView implements ScrollableView {

    private ScrollListener scrollListener;
    /**
     * Last fraction applied by setScrollFraction; repeating the same value does nothing.
     */
    private float scrollFraction;
    /**
     * Set when focus arrives with children present, so the key up ending the press that brought
     * focus here does not also move focus; the next key down clears it.
     */
    boolean ignoreKeyUp;
    /**
     * True when focus should go to the next focusable child that is attached, because focus
     * arrived while no child existed.
     */
    boolean pendingFocus;
    /**
     * Stable adapter id of the item that should hold focus, or -1, which equals NO_ID, when none
     * is remembered.
     */
    private long focusedItemId = -1;
    /**
     * Param read from and written back to children that implement ItemFocusState.
     */
    private long focusedItemParam;
    /**
     * Non-null only while a key repeat is running; stopKeyRepeat uses this to tell a key up that
     * it ended a repeat.
     */
    private Handler keyRepeatHandler;
    private Runnable keyRepeatRunnable;
    /**
     * Read once from the configuration when the view is built; a later layout direction change is
     * not picked up.
     */
    private boolean isRtl;
    private boolean focusSuppressed;

    private View emptyView;
    private View loadingView;
    private StateListener stateListener;
    /**
     * Stays UNINITIALIZED after setAdapter until the first data change notification.
     */
    private AdapterState state = AdapterState.UNINITIALIZED;

    /**
     * Each overridden change notification, including inserts and removals, forwards to
     * updateOnDataChange after the base call.
     */
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateOnDataChange();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            updateOnDataChange();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            updateOnDataChange();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateOnDataChange();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateOnDataChange();
        }
    };

    public MySpinScrollableRecyclerView(Context context) {
        super(context);
        initView();
    }

    public MySpinScrollableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MySpinScrollableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        // never focusable in touch mode
        setFocusableInTouchMode(false);
        // Decides in moveFocusInDirection which vertical direction the left and right arrow keys
        // map to.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            isRtl = true;
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Keeps a linked scroll bar's thumb in step with the scroll position.
        if (scrollListener != null) {
            scrollListener.onScroll();
        }
    }

    @Override
    public int getScrollRange() {
        return computeVerticalScrollRange();
    }

    @Override
    public int getScrollExtent() {
        return computeVerticalScrollExtent();
    }

    @Override
    public int getScrollOffset() {
        return computeVerticalScrollOffset();
    }

    @Override
    public void setScrollFraction(float fraction) {
        // Fractions outside 0..1 or equal to the last applied one are ignored.
        if (fraction >= 0 && fraction <= 1 && scrollFraction != fraction) {
            scrollFraction = fraction;
            if (getAdapter() != null) {
                int itemCount = getAdapter().getItemCount();
                // Example: 30 items and fraction 0.5 give position 15; fraction 1 gives 30,
                // clamped to 29; with 0 items the target is 0.
                scrollToPosition(Math.min((int) (itemCount * fraction), Math.max(itemCount - 1, 0)));
            }
        }
    }

    @Override
    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning false keeps the base class from pushing focus into a child; onFocusChanged
        // picks the child itself.
        return false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // call super first!
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Arriving upward or backward means focus came from below, so the last fully visible child
        // is chosen; any other direction picks the first focusable child. Without children the
        // choice waits for the first attached child.
        if (gainFocus) {
            if (getChildCount() > 0) {
                ignoreKeyUp = true;
                pendingFocus = false;
                if (direction == FOCUS_UP || direction == FOCUS_BACKWARD) {
                    focusLastVisibleChild();
                } else {
                    focusFirstChild();
                }
            } else {
                pendingFocus = true;
            }
        }
    }

    /**
     * @return true if any child view has focus
     */
    public boolean hasFocusedChild() {
        boolean hasFocus = false;
        // The loop stops at the first directly focused child; focus held deeper inside a child
        // does not count.
        for (int i = 0; i < getChildCount() && !hasFocus; i++) {
            hasFocus |= getChildAt(i).isFocused();
        }
        return hasFocus;
    }

    /**
     * Position -1 focuses the first child or waits for one; any other position is looked up as an
     * adapter id and passed to setFocusedItem with param -1, so the adapter must be set and the
     * position valid.
     */
    public void focusItemAt(int position) {
        if (position == -1) {
            if (getChildCount() > 0) {
                focusFirstChild();
                pendingFocus = false;
            } else {
                // no child yet, maybe first child is added soon
                pendingFocus = true;
            }
        } else {
            long itemId = getAdapter().getItemId(position);
            setFocusedItem(itemId, -1);
        }
    }

    /**
     * Walks children in layout order, focuses the first focusable one and records its id and
     * param; returns false when no child is focusable.
     */
    private boolean focusFirstChild() {
        boolean childFocused = false;
        for (int i = 0; i < getChildCount() && !childFocused; i++) {
            View child = getChildAt(i);
            if (child.isFocusable()) {
                focusedItemId = getChildItemId(child);
                childFocused = true;
                child.requestFocus();
                if (child instanceof ItemFocusState) {
                    focusedItemParam = ((ItemFocusState) child).getFocusParam();
                }
            }
        }
        return childFocused;
    }

    /**
     * Works only with a LinearLayoutManager, using the last completely visible position; returns
     * false when no view is found for it or another layout manager is used.
     */
    private boolean focusLastVisibleChild() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int lastVisibleItemPos =
                    ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            View lastVisibleItem = layoutManager.findViewByPosition(lastVisibleItemPos);
            if (lastVisibleItem != null && isFocusable()) {
                focusedItemId = getChildItemId(lastVisibleItem);
                lastVisibleItem.requestFocus();
                if (lastVisibleItem instanceof ItemFocusState) {
                    focusedItemParam = ((ItemFocusState) lastVisibleItem).getFocusParam();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Tries to set the focused id. it looks for an adapter item with the id and requests focus (if the item is visible).
     *
     * @param fromItemId if set to an item id, this method will try to let the item focus itself (if visible)
     * @param param the param to set (if supported; see {@link ItemFocusState})
     * @return true if no item id was given, or if the item id was found in the adapter.
     */
    public boolean setFocusedItem(long fromItemId, long param) {
        boolean setFocusedItem;
        // A real id is looked for in the adapter by linear scan, so every call costs one getItemId
        // per item.
        if (fromItemId != NO_ID) {
            pendingFocus = false;
            setFocusedItem = false;
            if (getAdapter() != null) {
                // check whether item id points to an actual adapter item
                for (int i = 0; i < getAdapter().getItemCount() && !setFocusedItem; i++) {
                    setFocusedItem |= getAdapter().getItemId(i) == fromItemId;
                }
            }
            if (setFocusedItem) {
                // Stored even when the item is not on screen, so onChildAttachedToWindow focuses
                // it once its view is attached.
                focusedItemId = fromItemId;
                focusedItemParam = param;

                // check whether the item is visible
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (getChildItemId(child) == focusedItemId && !focusSuppressed) {
                        // The param is handed over before requestFocus so the view already has it
                        // when it gains focus.
                        if (child instanceof ItemFocusState) {
                            ((ItemFocusState) child).setFocusParam(focusedItemParam);
                        }
                        child.requestFocus();
                    }
                }

            } else {
                // An id not found in the adapter clears the remembered focus and makes the method
                // return false.
                focusedItemId = NO_ID;
                focusedItemParam = -1;
            }
        } else {
            // focus first item
            setFocusedItem = true;
            // With no id the first child is focused now, or, if none is focusable, the next
            // attached focusable child.
            pendingFocus = !focusFirstChild();
        }
        // if not succeeded, leave focus "as is"
        return setFocusedItem;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;

        // Enter is only taken when the focused view is a direct child: key down presses it, key up
        // releases and clicks it, and action 2000 releases without clicking. Any action then
        // counts as handled, so default dispatching never sees enter for a child.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            View focused = findFocus();
            if (focused != null && focused.getParent() == this) {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        focused.setPressed(true);
                        break;
                    case KeyEvent.ACTION_UP:
                        focused.setPressed(false);
                        focused.callOnClick();
                        break;
                    case 2000:
                        // non-standard action: release the pressed state only
                        focused.setPressed(false);
                        break;
                    default:
                        break;
                }
                handled = true;
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                || event.getKeyCode() == 1003
                || event.getKeyCode() == 1002
                || event.getKeyCode() == 1001
                || event.getKeyCode() == 1000) {
            // navigation keys are handled inside the recycler view
            int backupDirection;
            // direction feeds moveFocusInDirection inside the list, while backupDirection feeds
            // moveFocusToNeighbor; the extra codes move inside as left or right but leave the list
            // as backward or forward.
            int direction;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    direction = FOCUS_UP;
                    backupDirection = FOCUS_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    direction = FOCUS_DOWN;
                    backupDirection = FOCUS_DOWN;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    direction = FOCUS_LEFT;
                    backupDirection = FOCUS_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    direction = FOCUS_RIGHT;
                    backupDirection = FOCUS_RIGHT;
                    break;
                // non-standard key codes: 1000 and 1002 move backward, 1001 and 1003 move forward
                case 1000:
                case 1002:
                    direction = FOCUS_LEFT;
                    backupDirection = FOCUS_BACKWARD;
                    break;
                case 1001:
                case 1003:
                    direction = FOCUS_RIGHT;
                    backupDirection = FOCUS_FORWARD;
                    break;
                default:
                    direction = -1;
                    backupDirection = -1;
                    break;
            }

            // Every key code that reaches this branch maps to a direction, so this check always
            // passes here.
            if (direction != -1) {
                handled = true;
                switch (event.getAction()) {
                    // Key down only arms the release; focus moves when the key goes up.
                    case KeyEvent.ACTION_DOWN:
                        // the key up of this press will be handled
                        ignoreKeyUp = false;
                        break;
                    case KeyEvent.ACTION_UP:
                        // A key up that ends a running repeat is consumed without a further move.
                        handled = stopKeyRepeat();
                        if (!handled) {
                            // Order on release: the focused child's own key handling first, then a
                            // move inside the list, then a move to a neighbouring view.
                            if (!ignoreKeyUp) {
                                // let the focused views try to dispatch the event
                                View focused = findFocus();
                                if (focused != null && focused != this) {
                                    handled = focused.dispatchKeyEvent(event);
                                }
                                if (!handled) {
                                    // Passing the key code lets left and right arrows swap meaning
                                    // in right-to-left layouts.
                                    handled = moveFocusInDirection(direction, event.getKeyCode());
                                }
                                if (!handled) {
                                    // if all else fails try to move focus out of the recyclerview
                                    handled |= moveFocusToNeighbor(backupDirection);
                                }
                            } else {
                                // The first key up after gaining focus is not used to move focus
                                // and falls through to default dispatching with handled still
                                // false.
                                ignoreKeyUp = false;
                            }
                        }
                        break;
                    case 1010:
                        // non-standard action: repeat the move until the key is released
                        startKeyRepeat(direction, event.getKeyCode());
                        break;
                    default:
                        // Any other action stops a running repeat while the key stays handled.
                        stopKeyRepeat();
                        break;
                }
            }
        }

        // not handled here: use default dispatching
        if (!handled) {
            // Keys other than enter and navigation, and events left unhandled above, go through
            // normal RecyclerView dispatching.
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * The handler is bound to the calling thread's looper; the first move happens after 50 ms, and
     * the runnable reposts itself while keyRepeatHandler is non-null.
     */
    private void startKeyRepeat(final int direction, final int reverseKeyCode) {
        keyRepeatHandler = new Handler();
        keyRepeatRunnable = new Runnable() {
            @Override
            public void run() {
                moveFocusInDirection(direction, reverseKeyCode);
                if (keyRepeatHandler != null) {
                    keyRepeatHandler.postDelayed(this, 50);
                }
            }
        };
        keyRepeatHandler.postDelayed(keyRepeatRunnable, 50);
    }

    /**
     * Returns true only when a repeat was running, which tells a key up that it has been used.
     */
    private boolean stopKeyRepeat() {
        boolean stopped = false;
        if (keyRepeatHandler != null) {
            if (keyRepeatRunnable != null) {
                keyRepeatHandler.removeCallbacks(keyRepeatRunnable);
            }
            keyRepeatHandler = null;
            stopped = true;
        }
        return stopped;
    }

    /**
     * Moves focus to the next direct child in the mapped direction and records its id and param;
     * returns false when the search finds no such child.
     */
    private boolean moveFocusInDirection(int direction, int reverseKeyCode) {

        // map horizontal directions to vertical ones; reversed for left/right keys in right-to-left layouts
        if (isRtl && (reverseKeyCode == KeyEvent.KEYCODE_DPAD_LEFT || reverseKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            // Example: in a right-to-left layout DPAD_LEFT gives FOCUS_LEFT and becomes
            // FOCUS_DOWN. The extra key codes always use the left-to-right mapping, so backward
            // means up.
            if (direction == FOCUS_LEFT) {
                direction = FOCUS_DOWN;
            } else if (direction == FOCUS_RIGHT) {
                direction = FOCUS_UP;
            }
        } else {
            if (direction == FOCUS_LEFT) {
                direction = FOCUS_UP;
            } else if (direction == FOCUS_RIGHT) {
                direction = FOCUS_DOWN;
            }
        }

        View focused = findFocus();

        View next = focusSearch(focused, direction);
        boolean consumed = false;

        // The result must be a direct child, so this path never moves focus out of the list.
        if (next != null && focused != next && next.getParent() == this) {
            focusedItemId = getChildItemId(next);
            next.requestFocus();
            if (next instanceof ItemFocusState) {
                focusedItemParam = ((ItemFocusState) next).getFocusParam();
            }
            consumed = true;
        }
        return consumed;
    }

    /**
     * Moves focus out of the list along the given direction; returns true only when a neighbour
     * took focus.
     */
    private boolean moveFocusToNeighbor(int direction) {
        View next = focusSearch(direction);
        boolean consumed = false;
        // allow forwarding focus only if next view is not recyclerview
        if (next != null && next != this) {
            // only request focus if desired view relation matches focus search direction
            boolean directionMatches = false;
            // Forward and backward accept only views explicitly linked with nextFocusForwardId;
            // example: backward needs the found view's nextFocusForwardId to equal this view's id,
            // and neither side may be NO_ID. Other directions accept any result.
            switch (direction) {
                case FOCUS_FORWARD:
                    directionMatches = next.getId() == getNextFocusForwardId() && next.getId() != NO_ID;
                    break;
                case FOCUS_BACKWARD:
                    directionMatches = next.getNextFocusForwardId() == getId() && getId() != NO_ID;
                    break;
                default:
                    directionMatches = true;
                    break;
            }

            if (directionMatches && !focusSuppressed) {
                next.requestFocus();
                consumed = true;
            }
        }

        return consumed;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        // Runs for each attached child, including recycled views scrolling back in; a pending
        // focus request goes to the first focusable one.
        if (pendingFocus && child.isFocusable() && !focusSuppressed) {
            child.requestFocus();
            focusedItemId = getChildItemId(child);
            pendingFocus = false;
            if (child instanceof ItemFocusState) {
                focusedItemParam = ((ItemFocusState) child).getFocusParam();
            }
        }
        // Re-attaching the remembered item's view restores its param and focus, which keeps focus
        // on the same item across scrolling and data updates.
        if (focusedItemId == getChildItemId(child)) {
            if (!child.isFocused() && child.isFocusable() && !focusSuppressed) {
                if (child instanceof ItemFocusState) {
                    ((ItemFocusState) child).setFocusParam(focusedItemParam);
                }
                child.requestFocus();
            }
        }
    }

    public void setFocusSuppressed(boolean focusSuppressed) {
        this.focusSuppressed = focusSuppressed;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setLoadingView(View loadingView) {
        // Clearing the loading view hides the old one first so it is not left on screen.
        if (loadingView == null && this.loadingView != null) {
            this.loadingView.setVisibility(GONE);
        }
        this.loadingView = loadingView;
    }

    public void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void updateOnDataChange() {
        // Any data change ends loading, so the loading view is hidden.
        if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
            loadingView.setVisibility(GONE);
        }

        // A missing adapter counts as not empty, giving FILLED. Example: after setAdapter, a first
        // change with 0 items moves UNINITIALIZED to EMPTY and calls the listener; another change
        // still at 0 items does not.
        AdapterState newState = isEmpty() ? AdapterState.EMPTY : AdapterState.FILLED;
        AdapterState oldState = state;
        state = newState;
        if (stateListener != null && oldState != newState) {
            stateListener.onStateChanged(newState);
        }

        // A remembered item that was removed is forgotten, so a later attach cannot focus a reused
        // id.
        if (focusedItemId != NO_ID) {
            boolean itemFound = false;
            Adapter adapter = getAdapter();
            if (adapter != null) {
                for (int i = 0; i < adapter.getItemCount() && !itemFound; i++) {
                    itemFound |= adapter.getItemId(i) == focusedItemId;
                }
            }

            if (!itemFound) {
                focusedItemId = NO_ID;
                focusedItemParam = -1;
            }
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        Adapter adapter = getAdapter();
        // The empty view is only shown or hidden while an adapter is set.
        if (emptyView != null && adapter != null) {
            boolean showEmptyView = isEmpty();
            emptyView.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isEmpty() {
        Adapter adapter = getAdapter();
        return adapter != null && adapter.getItemCount() == 0;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Resets state so the next data notification reports EMPTY or FILLED; the observer moves
        // from the old adapter to the new one so only the current adapter updates this view.
        state = AdapterState.UNINITIALIZED;
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        if (loadingView != null) {
            // The loading view stays visible until the first data change notification hides it.
            loadingView.setVisibility(View.VISIBLE);
        }
        super.setAdapter(adapter);
    }


    public synchronized AdapterState getState() {
        return state;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * interface to listen for state changes in the RecyclerView, i.e. when items get added or removed
     *
     */
    public interface StateListener {
       /**
        * Possible states in which the view can be
        */
       enum AdapterState {
           /**
            * Set by setAdapter until the first data change arrives.
            */
           UNINITIALIZED,
           /**
            * The adapter is set and holds at least one item.
            */
           FILLED,
           /**
            * The adapter is set and holds no items.
            */
           EMPTY
       }

       /**
        * State of the view changed. E.g. when contents is added.
        *
        * @param newState the new state
        */
       void onStateChanged(AdapterState newState);

    }
}
