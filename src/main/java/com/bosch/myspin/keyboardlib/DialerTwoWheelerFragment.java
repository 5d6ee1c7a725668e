/*
 * Shows the call log in a list whose own vertical scrolling is switched off, so it moves one entry
 * at a time only through the up and down arrow buttons or focus-control key events. onResume
 * creates the adapter once and starts a LoadItemsTask, which reads the call log on a worker thread
 * and hands the entries to the adapter on the main thread. onPause cancels a running task and
 * records that it must be started again. scrollUp and scrollDown read the adapter position of the
 * first child view, move the layout manager by one and call updateArrowAlpha, which dims each
 * arrow that cannot move further. Clicking an entry, or pressing enter on the top one, passes its
 * number to the hosting activity's DialerCallbacks.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.virtualapps.dialer.DialerCallbacks;

import java.util.ArrayList;

/**
 * Dialer fragment that shows the call log one entry at a time with up and down arrow buttons.
 */
public class DialerTwoWheelerFragment extends ActionButtonFragment implements
        View.OnClickListener,
        MySpinScrollableRecyclerView.StateListener,
        ItemClickListener<CallLogEntry>,
        FocusEventHandler {

    /** List adapter. */
    protected CallLogAdapter adapter;
    /** Virtual application callback. */
    protected DialerCallbacks dialerCallback;
    /** Task to load entries asynchronously. */
    private LoadItemsTask loadTask;
    /** Whether a load was cancelled by a pause before it delivered its entries. */
    private boolean reloadOnResume;
    /** Recycler list view. */
    private MySpinScrollableRecyclerView itemList;
    /** Button to scroll up. */
    private ImageView upButton;
    /** Button to scroll down. */
    private ImageView downButton;

    /**
     * Kept so the scroll helpers can move the list directly; it is created in onCreateView, so it
     * is unset before that runs.
     */
    private RecyclerView.LayoutManager layoutManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity supplies the dialer callback; if it does not implement
        // DialerCallbacks, only an error is logged and dialerCallback stays null.
        if (context instanceof DialerCallbacks) {
            dialerCallback = (DialerCallbacks) context;
        } else {
            Log.e("MySpin:DialerMoving", context.toString()
                    + " must implement DialerVirtualAppActionCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the frame with label and content stub; if it returns null, every
        // lookup below is skipped and all view fields stay unset.
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        if (layout != null) {
            setButtonVisible(false);
            labelView.setText(getResources().getString(R.string.dialerLabel));
            labelView.setTextColor(ContextCompat.getColor(getActivity(), R.color.labelText));

            // The list content must be inflated into the base layout's stub before the list,
            // empty, loading and arrow views can be found.
            ViewStub stub = (ViewStub) layout.findViewById(R.id.contentStub);
            stub.setLayoutResource(R.layout.dialer_list_content);
            stub.inflate();

            // Sizes the list container to twice ScreenHelper's row height.
            layout.findViewById(R.id.listContainer).getLayoutParams().height = (int) (ScreenHelper.getRowHeight() * 2.0f);

            TextView emptyView = (TextView) layout.findViewById(R.id.emptyView);
            emptyView.setText(getResources().getString(R.string.emptyListText));
            // The empty-list text is 1.3 times the shared text size, cut to whole pixels and set
            // as a pixel size; for example, a 20 px dimension gives 26 px.
            emptyView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    (int) (1.3f *
                            getResources().getDimension(
                                    R.dimen.textSize)));
            emptyView.setTextColor(ContextCompat.getColor(getActivity(), R.color.emptyText));

            View loadingView = layout.findViewById(R.id.loadingView);

            itemList = (MySpinScrollableRecyclerView) layout.findViewById(R.id.itemList);
            //We set a layout manager with swipe control disabled
            layoutManager = new LinearLayoutManager(getActivity()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            itemList.setLayoutManager(layoutManager);
            itemList.setEmptyView(emptyView);
            itemList.setLoadingView(loadingView);
            // Adapter state changes arrive in onStateChanged, which resets the arrow alphas.
            itemList.setStateListener(this);
            itemList.setHasFixedSize(true);

            upButton = (ImageView) layout.findViewById(R.id.upButton);
            downButton = (ImageView) layout.findViewById(R.id.downButton);

            upButton.setOnClickListener(this);
            downButton.setOnClickListener(this);
        }
        return layout;
    }

    @Override
    public String getFocusTag() {
        return "DialerTwoWheelerMoving";
    }

    @Override
    protected boolean isFocusRestorable() {
        return true;
    }

    /**
     * Left empty because the action button is hidden in onCreateView.
     */
    @Override
    protected void onButtonClick() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created only once per fragment instance, so a later resume keeps the
        // loaded list; a load cancelled by a pause is started again. The arrows start at position
        // 0 until entries arrive.
        if (adapter == null) {
            adapter = new WideCallLogAdapter(this);
            updateArrowAlpha(0);
            itemList.setAdapter(adapter);
            loadTask = new LoadItemsTask();
            loadTask.execute();
        } else if (reloadOnResume) {
            reloadOnResume = false;
            loadTask = new LoadItemsTask();
            loadTask.execute();
        }
    }

    @Override
    public void onPause() {
        // Records whether a load was still running before cancelLoad clears loadTask; applyItems
        // sets loadTask to null once entries are delivered, so a finished load is not repeated on
        // resume.
        reloadOnResume = loadTask != null;
        cancelLoad();
        super.onPause();
    }

    @Override
    protected void saveFocusState() {

    }

    @Override
    public boolean restoreFocus(boolean restoreFocus) {
        return false;
    }

    @Override
    public void onItemClick(CallLogEntry item) {
        // The entry's number is passed as both arguments of filterContacts.
        dialerCallback.filterContacts(item.getNumber(), item.getNumber());
    }

    @Override
    public void onClick(View v) {
        // Clicks on anything other than the two arrows go to the base fragment's handler.
        if (v == upButton) {
            scrollUp();
        } else if (v == downButton){
            scrollDown();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean handleFocusEvent(MySpinFocusControlEvent event) {
        // Stays false for a press on a key outside both arrow groups, so that press is not
        // reported as handled; any action other than a press or a release is reported as handled.
        boolean isOpaque = false;
        int keycode = event.getKeyCode();

        // Swipe the other direction if running on RTL.
        boolean isRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Swapping left and right keeps the key that points toward the start of an RTL layout
        // mapped to the up arrow.
        if (isRtl && keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
            keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else if (isRtl && keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            keycode = KeyEvent.KEYCODE_DPAD_LEFT;
        }
        // Action 0 presses an arrow button, actions 1 and 1011 release it and scroll or select.
        if (event.getAction() == 0) {
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case 1000:
                case 1002:
                    // A press only shows the arrow as pressed; the scroll happens on release.
                    upButton.setPressed(true);
                    isOpaque = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case 1001:
                case 1003:
                    downButton.setPressed(true);
                    isOpaque = true;
                    break;
                default:
                    break;
            }
        } else if (event.getAction() == 1 || event.getAction() == 1011) {

            // The first child is the entry at the top of the list; enter clicks it and does
            // nothing when the list has no children.
            View selectedView = itemList.getChildAt(0);
            switch (keycode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case 1000:
                case 1002:
                    upButton.setPressed(false);
                    scrollUp();
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case 1001:
                case 1003:
                    downButton.setPressed(false);
                    scrollDown();
                    return true;
                case KeyEvent.KEYCODE_ENTER:
                    if (selectedView != null) {
                        selectedView.callOnClick();
                    }
                    return true;
                default:
                    return false;
            }
        } else {
            isOpaque = true;
        }
        return isOpaque;
    }

    @Override
    public boolean handleFocusDirection(int horizontalDirecton, boolean hasFocus) {
        return false;
    }


    /**
     * Scrolls up by one entity.
     */
    private void scrollUp() {
        // getChildAt(0) is the topmost attached view, so its adapter position is the current
        // entry; at position 0 nothing moves.
        View firstVisibleChild = itemList.getChildAt(0);
        int firstVisiblePosition = itemList.getChildAdapterPosition(firstVisibleChild);
        if (firstVisiblePosition > 0) {
            // For example, with five entries and entry 3 on top, this scrolls to 2 and leaves both
            // arrows opaque.
            layoutManager.scrollToPosition(firstVisiblePosition - 1);
            updateArrowAlpha(firstVisiblePosition - 1);
        }
    }

    /**
     * Scrolls down by one entity.
     */
    private void scrollDown() {
        View firstVisibleChild = itemList.getChildAt(0);
        int firstVisiblePosition = itemList.getChildAdapterPosition(firstVisibleChild);
        // Stops at the last index; with five entries and entry 4 on top, 4 < 4 fails and nothing
        // moves. Offset 0 puts the target entry at the top edge, whereas scrollToPosition only
        // scrolls far enough to make it visible.
        if (firstVisiblePosition < adapter.getItemCount() - 1) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(firstVisiblePosition + 1, 0);
            updateArrowAlpha(firstVisiblePosition + 1);
        }
    }

    @Override
    public void onStateChanged(MySpinScrollableRecyclerView.StateListener.AdapterState state) {
        // An empty or uninitialized adapter passes -1, which is no valid position; any other state
        // resets the arrows for the top position 0.
        if (state == MySpinScrollableRecyclerView.StateListener.AdapterState.EMPTY || state == MySpinScrollableRecyclerView.StateListener.AdapterState.UNINITIALIZED) {
            updateArrowAlpha(-1);
        } else {
            updateArrowAlpha(0);
        }
    }

    /**
     * Updates the arrow alpha according to the current view position.
     * @param firstVisiblePosition the current first visible item.
     */
    private void updateArrowAlpha(int firstVisiblePosition) {
        // Alpha 0.3 marks an arrow that cannot scroll and 1 one that can. With three entries,
        // position 0 dims only up, 1 lights both and 2 dims only down; with a single entry,
        // position 0 dims both.
        if(itemList.isEmpty()) {
            upButton.setAlpha(0.3f);
            downButton.setAlpha(0.3f);
        } else if (firstVisiblePosition == 0 && firstVisiblePosition != adapter.getItemCount() - 1) {
            upButton.setAlpha(0.3f);
            downButton.setAlpha(1f);
        } else if (firstVisiblePosition == 0 && firstVisiblePosition == adapter.getItemCount() - 1) {
            upButton.setAlpha(0.3f);
            downButton.setAlpha(0.3f);
        } else if (firstVisiblePosition == adapter.getItemCount() - 1) {
            upButton.setAlpha(1f);
            downButton.setAlpha(0.3f);
        } else {
            upButton.setAlpha(1f);
            downButton.setAlpha(1f);
        }

    }

    /**
     * Cancels any scheduled load operation.
     */
    private void cancelLoad() {
        // A cancelled AsyncTask does not run onPostExecute, so its entries are never applied;
        // clearing loadTask lets onPause tell a running load from a finished one.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Task to load the call log entries.
     */
    private class LoadItemsTask extends AsyncTask<Void, Void, ArrayList<CallLogEntry>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<CallLogEntry> doInBackground(Void... params) {
            // Prepares a Looper only when the worker thread has none, because Looper.prepare
            // throws if one already exists and AsyncTask reuses its pool threads.
            if(Looper.myLooper() == null) {
                Looper.prepare();
            }
            return CallLogHelper.getCallLog(getActivity());
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> items) {
            // Runs on the main thread, so the list and adapter can be changed here.
            applyItems(items);
        }

        protected void applyItems(ArrayList<CallLogEntry> items) {
            // Sets the adapter again before filling it, then clears loadTask so that a later
            // onPause does not mark a reload.
            itemList.setAdapter(adapter);
            adapter.setEntries(items);
            loadTask = null;
            super.onPostExecute(items);
        }
    }
}
