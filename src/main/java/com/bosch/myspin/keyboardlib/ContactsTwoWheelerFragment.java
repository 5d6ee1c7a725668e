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
import com.bosch.myspin.virtualapps.contacts.ContactsController;
import com.bosch.myspin.virtualapps.contacts.adapter.FavoriteIconAdapter;
import com.bosch.myspin.virtualapps.contacts.adapter.FavoritesAdapter;

import java.util.ArrayList;

/**
 * Fragment class to display the contacts for the app "Contacts" in the two-wheeler layout while moving.
 */

public class ContactsTwoWheelerFragment extends ActionButtonFragment implements View.OnClickListener, MySpinScrollableRecyclerView.StateListener, ItemClickListener<ContactFavorite>, FocusEventHandler {

    /**
     * Callback to the Contacts activity.
     */
    protected ContactsController callback;

    /**
     * Adapter providing the contact entries.
     */
    protected FavoritesAdapter adapter;

    /**
     * Asynchronous task to load the contact entries.
     */
    private ContactsLoadTask loadTask;

    /**
     * {@link LinearLayoutManager} for the list view.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * {@link MySpinScrollableRecyclerView} to display the contacts.
     */
    private MySpinScrollableRecyclerView contactList;

    /**
     * Button to scroll up in the list.
     */
    private ImageView upArrow;

    /**
     * Button to scroll down in the list.
     */
    private ImageView downArrow;

    /**
     * Whether the contact entries have been loaded into the adapter.
     */
    private boolean contactsLoaded;

    /**
     * callback is set only when the host implements ContactsController. Otherwise it stays null
     * and only an error is logged.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof ContactsController) {
            callback = (ContactsController) activity;
        } else {
            Log.e("MySpin:ContactsMoving", activity.toString() + " must implement ContactsVirtualAppActionCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may return null. In that case none of the setup below runs, and
        // contactList and the arrows stay unset.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (v != null) {
            setButtonVisible(false);

            labelView.setText(getResources().getString(R.string.contacts_label));
            labelView.setTextColor(ContextCompat.getColor(getActivity(), R.color.label_text));

            ViewStub contactListStub = (ViewStub) v.findViewById(R.id.content_stub);
            contactListStub.setLayoutResource(R.layout.two_wheeler_contact_list);
            contactListStub.inflate();

            View contactListRootView = v.findViewById(R.id.contact_list_root);
            // The list area is exactly two rows tall. For example, a row height of 60 px gives 120
            // px.
            contactListRootView.getLayoutParams().height = (int) (ScreenHelper.getRowHeight() * 2.0f);

            TextView mEmptyView = (TextView) v.findViewById(R.id.empty_view);
            mEmptyView.setText(getResources().getString(R.string.no_contacts));
            // make text size bigger in TwoWheeler
            int textSize = (int) (getResources().getDimension(R.dimen.empty_text_size) * 1.3f);
            // getDimension already returns pixels, so the unit must be PX. Passing the value as SP
            // would scale it a second time.
            mEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mEmptyView.setTextColor(ContextCompat.getColor(getActivity(), R.color.empty_text));

            View mLoadingView = v.findViewById(R.id.loading_view);

            contactList = (MySpinScrollableRecyclerView) v.findViewById(R.id.contact_list);
            // Drag scrolling is disabled. The list moves only through scrollToPosition in the
            // arrow and focus handlers, so child 0 stays the item the arrows and ENTER act on.
            layoutManager = new LinearLayoutManager(getActivity()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            contactList.setLayoutManager(layoutManager);
            contactList.setEmptyView(mEmptyView);
            contactList.setLoadingView(mLoadingView);
            contactList.setStateListener(this);
            // The item count does not change the list's size, because its height is fixed above.
            contactList.setHasFixedSize(true);

            upArrow = (ImageView) v.findViewById(R.id.arrow_up);
            downArrow = (ImageView) v.findViewById(R.id.arrow_down);

            upArrow.setOnClickListener(this);
            downArrow.setOnClickListener(this);

        }
        return v;
    }

    @Override
    protected boolean isFocusRestorable() {
        return true;
    }

    @Override
    public String getFocusTag() {
        return "ContactsTwoWheelerMoving";
    }

    @Override
    protected void saveFocusState() {
    }

    @Override
    public boolean restoreFocus(boolean forwards) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // create and setup adapter if not done yet (also done on first resume when fragment is setup)
        if (adapter == null) {
            // A non-null adapter means setup is already done, so later resumes keep the loaded
            // items and only start a load that a pause cancelled.
            adapter = new FavoriteIconAdapter(this);
            updateArrowAlpha(0);
            contactList.setAdapter(adapter);
            // load the fresh contacts
            loadTask = new ContactsLoadTask();
            loadTask.execute();
        } else if (!contactsLoaded && loadTask == null) {
            loadTask = new ContactsLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public boolean handleFocusDirection(int direction, boolean isFirst) {
        return false;
    }

    @Override
    protected void onButtonClick() {
    }

    @Override
    public void onPause() {
        // A cancelled AsyncTask never reaches onPostExecute, so no items are set after the
        // fragment pauses.
        cancelLoad();
        super.onPause();
    }

    /**
     * Cancels the data loading task if it is running.
     */
    private void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Task to load the contact entries to be displayed in the list view.
     */
    private class ContactsLoadTask extends AsyncTask<Void, Void, ArrayList<ContactFavorite>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ContactFavorite> doInBackground(Void... params) {
            return loadContacts(params);
        }

        @Override
        protected void onPostExecute(ArrayList<ContactFavorite> contacts) {
            onContactsLoaded(contacts);
        }

        /**
         * AsyncTask worker threads are reused, and Looper.prepare throws if the thread already has
         * a Looper. Preparing only when none exists avoids that.
         */
        protected ArrayList<ContactFavorite> loadContacts(Void... params) {
            // prepare a Looper for this worker thread if it has none yet
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            return ContactsFetcher.getFavorites(getActivity(), -1);
        }

        /**
         * This runs on the UI thread. Clearing loadTask here keeps a later cancelLoad from
         * cancelling a finished task.
         */
        protected void onContactsLoaded(ArrayList<ContactFavorite> contacts) {
            adapter.setItems(contacts);
            contactsLoaded = true;
            loadTask = null;
            super.onPostExecute(contacts);
        }
    }

    @Override
    public void onItemClick(ContactFavorite item) {
        // Only match states 1 and 2 trigger an action. Any other state is ignored.
        if (item.getMatchState() == 1) {
            // matched by phone number
            callback.callPhone(item.getDetails().getBestDisplayName(), item.getField());
        } else if (item.getMatchState() == 2) {
            // matched by address
            for (ContactItem address : item.getDetails().getNames()) {
                // Only the first name entry whose text equals the matched field is used. If none
                // matches, nothing happens.
                if (address != null && address.getName() != null) {
                    if (address.getName().toString().equals(item.getField())) {
                        callback.navigateToAddress(address.getName());
                        break;
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v == upArrow) {
            scrollToPreviousItem();
        } else if (v == downArrow) {
            scrollToNextItem();
        } else {
            // Views other than the two arrows fall through to the base class.
            super.onClick(v);
        }
    }

    /**
     * Method is called when a {@link com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent} is received.
     *
     * @param event received event
     */
    @Override
    public boolean handleFocusEvent(MySpinFocusControlEvent event) {
        int keyCode = event.getKeyCode();
        // In RTL layouts, left and right are swapped, so the horizontal keys follow the reading
        // direction. There, DPAD_LEFT moves to the next item.
        boolean isRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (isRtl && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else if (isRtl && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        }
        return handleFocusEvent(event.getAction(), keyCode);
    }

    /**
     * Handle buttons depending on event.
     *
     * @param action  the action of the received event
     * @param keyCode the key pressed.
     */
    private boolean handleFocusEvent(int action, int keyCode) {
        // Action 0 only shows the arrow as pressed. Actions 1 and 1011 clear the pressed state and
        // scroll. Unknown keys for these actions return false, and every other action is consumed.
        switch (action) {
            // temporarily visualize the selected button on each key press
            case 0:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case 1000:
                    case 1002:
                        upArrow.setPressed(true);
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case 1001:
                    case 1003:
                        downArrow.setPressed(true);
                        return true;
                }
                break;

            case 1: // fall through
            case 1011:
                // This is the topmost visible row. ENTER clicks it, and the key is consumed even
                // when the list has no child.
                View view = contactList.getChildAt(0);
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case 1000:
                    case 1002:
                        upArrow.setPressed(false);
                        scrollToPreviousItem();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case 1001:
                    case 1003:
                        downArrow.setPressed(false);
                        scrollToNextItem();
                        return true;
                    case KeyEvent.KEYCODE_ENTER:
                        if (view != null) {
                            view.callOnClick();
                        }
                        return true;
                }
                break;
            default:
                // all other event types are consumed
                return true;
        }
        return false;
    }

    /**
     * Scroll to the previous list item.
     */
    private void scrollToPreviousItem() {
        View view = contactList.getChildAt(0);
        // The previous position is never below 0. For example, a first visible position of 3
        // scrolls to 2, and the arrows are updated for 2.
        int id = contactList.getChildAdapterPosition(view);
        if (id > 0) {
            layoutManager.scrollToPosition(--id);
            updateArrowAlpha(id);
        }
    }

    /**
     * Scroll to the next list item.
     */
    private void scrollToNextItem() {
        View view = contactList.getChildAt(0);
        int id = contactList.getChildAdapterPosition(view);
        // The next position never passes the last item. With 5 items, position 4 stays where it
        // is.
        if (id < adapter.getItemCount() - 1) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(++id, 0);
            updateArrowAlpha(id);
        }
    }

    @Override
    public void onStateChanged(MySpinScrollableRecyclerView.StateListener.AdapterState state) {
        // EMPTY and UNINITIALIZED map to -1. Any other state treats the list as showing its first
        // item.
        final int first = state == MySpinScrollableRecyclerView.StateListener.AdapterState.EMPTY
                || state == MySpinScrollableRecyclerView.StateListener.AdapterState.UNINITIALIZED ? -1 : 0;
        updateArrowAlpha(first);
    }

    /**
     * Update the alpha of the arrow buttons based on the current state of the list view.
     *
     * @param first the position of the first visible item in the list view,
     *              enter '-1' when the list is empty or its state is 'uninitialized'
     */
    private void updateArrowAlpha(int first) {
        // Alpha 0.3 marks an arrow that cannot move further, and 1.0 marks an active one. With one
        // item both are dimmed. With 5 items and first = 4, only the up arrow is active.
        if (contactList.isEmpty()) {
            upArrow.setAlpha(0.3f);
            downArrow.setAlpha(0.3f);
        } else {
            if (first == 0 && first != adapter.getItemCount() - 1) {
                upArrow.setAlpha(0.3f);
                downArrow.setAlpha(1.0f);
            } else if (first == 0 && first == adapter.getItemCount() - 1) {
                upArrow.setAlpha(0.3f);
                downArrow.setAlpha(0.3f);
            } else if (first == adapter.getItemCount() - 1) {
                upArrow.setAlpha(1.0f);
                downArrow.setAlpha(0.3f);
            } else {
                upArrow.setAlpha(1.0f);
                downArrow.setAlpha(1.0f);
            }
        }
    }

}
