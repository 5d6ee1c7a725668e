/*
 * Lists all contacts through a cursor adapter, with a contacts button and a favorites button at
 * the end of the header row. onCreateView inflates the buttons through addButtons and then wires
 * the D-pad focus map in restoreScrollPosition; subclasses override both methods. onResume builds
 * the adapter once and starts a background query through restoreFocusedChild. When the adapter
 * reports EMPTY or FILLED, onStateChanged disables or enables the buttons and rebuilds the focus
 * map. lastFocusedView remembers whether focus last sat on a button or on the list, and
 * restoreFocus returns it there.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.contacts.ContactsController;
import com.bosch.myspin.virtualapps.contacts.adapter.ContactCursorAdapter;

public class ContactsListFragment extends ScrollListFragment
    implements View.OnClickListener, ItemClickListener<Integer> {

    /**
     * Null when the host activity does not implement ContactsController, in which case onAttach
     * only logs an error.
     */
    protected ContactsController callback;

    /**
     * The button that opens the favorites
     */
    protected ImageView contactsButton;

    /**
     * The button that opens the contact search
     */
    protected ImageView favoritesButton;

    /**
     * Written by saveFocusState and read by restoreFocus; it is cleared when focus is restored
     * while inactive.
     */
    protected View lastFocusedView;

    /**
     * Rebuilt by onResume when null, and set to null by onPause when a query was cut off.
     */
    protected ContactCursorAdapter listAdapter;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // we must be started by a received callback
        if (activity instanceof ContactsController) {
            callback = (ContactsController) activity;
        } else {
            Log.e("MySpin:ContactsList", activity.toString() +
                " must implement ContactsVirtualAppActionCallback");
        }
    }

    @Override
    public String getFocusTag() {
        return "ContactsList";
    }

    /**
     * addButtons must run before restoreScrollPosition, which reads both buttons and the list to
     * build the focus map.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // set correct label style
        labelView.setText(getResources().getString(R.string.contacts_all));
        labelView.setTextColor(ContextCompat.getColor(getActivity(), R.color.defaultTextColor));

        // set correct button style
        actionButton.setImageResource(R.drawable.button_icon);

        emptyView.setText(getResources().getString(R.string.general_no_result_available));

        // hide navigation bar
        setButtonVisible(false);

        // add contacts and search button
        addButtons(inflater, container);

        // set correct scroll bar style
        scrollBar.setThumbColor(ContextCompat.getColor(getActivity(), R.color.hardKeyColor));

        // set correct button background
        actionButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_background));

        // set the focus order
        restoreScrollPosition();

        return view;

    }

    /**
     * The favorites button is aligned to the parent's end at row height, and the contacts button
     * sits just before it. Both start disabled until the list fills.
     */
    protected void addButtons(LayoutInflater inflater, ViewGroup container) {

        // get row height
        int rowHeight = (int) ScreenHelper.getRowHeight();
        RelativeLayout.LayoutParams params;

        // create favorites button
        contactsButton =
            (ImageView) inflater.inflate(R.layout.contacts_search_recent_item_button, container, false);

        // create search button
        favoritesButton =
            (ImageView) inflater.inflate(R.layout.contacts_search_favorites_item_button, container, false);

        rootLayout.addView(contactsButton);
        rootLayout.addView(favoritesButton);

        // align the button to the parent's end and apply the row height
        params = (RelativeLayout.LayoutParams) favoritesButton.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.height = rowHeight;
        favoritesButton.setLayoutParams(params);

        // put the contacts button before the favorites button
        params = (RelativeLayout.LayoutParams) contactsButton.getLayoutParams();
        // START_OF follows the layout direction, so the order of the two buttons mirrors in
        // right-to-left locales.
        params.addRule(RelativeLayout.START_OF, favoritesButton.getId());
        params.height = rowHeight;
        contactsButton.setLayoutParams(params);

        // set button listeners
        contactsButton.setOnClickListener(this);
        favoritesButton.setOnClickListener(this);

        // disable navigation buttons at startup
        setButtonsEnabled(false);
    }

    /**
     * Rebuilds the focus links, and also runs from setButtonsEnabled whenever the fill state
     * changes. Forward order is contacts, favorites, list, and down from either button goes to the
     * list. In a left-to-right layout, left from contactsButton keeps focus there and right steps
     * toward the list, while right from the list stays on the list. The right-to-left branch swaps
     * left and right.
     */
    protected void restoreScrollPosition() {

        // check RTL
        boolean rtlLanguage =
            (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);

        // set first level down focus to list
        contactsButton.setNextFocusForwardId(favoritesButton.getId());
        favoritesButton.setNextFocusForwardId(recyclerView.getId());
        contactsButton.setNextFocusDownId(recyclerView.getId());
        favoritesButton.setNextFocusDownId(recyclerView.getId());

        // set list focus up to buttons
        recyclerView.setNextFocusUpId(favoritesButton.getId());

        // set next focus ids
        if (rtlLanguage) {
            contactsButton.setNextFocusRightId(contactsButton.getId());
            contactsButton.setNextFocusLeftId(favoritesButton.getId());

            favoritesButton.setNextFocusRightId(contactsButton.getId());
            favoritesButton.setNextFocusLeftId(recyclerView.getId());

            recyclerView.setNextFocusRightId(favoritesButton.getId());
            recyclerView.setNextFocusLeftId(recyclerView.getId());

        } else {
            contactsButton.setNextFocusLeftId(contactsButton.getId());
            contactsButton.setNextFocusRightId(favoritesButton.getId());

            favoritesButton.setNextFocusLeftId(contactsButton.getId());
            favoritesButton.setNextFocusRightId(recyclerView.getId());
            recyclerView.setNextFocusLeftId(favoritesButton.getId());
            recyclerView.setNextFocusRightId(recyclerView.getId());
        }
    }

    @Override
    public void onClick(View view) {
        // The base handler runs first for every view.
        super.onClick(view);

        if (view == contactsButton) {
            callback.showFragment(new ContactsFavoritesFragment());
        } else if (view == favoritesButton) {
            callback.showFragment(new ContactsSearchBaseFragment());
        }
    }

    @Override
    protected void onButtonClick() {
        // nothing here, done by content dialog
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null adapter means a first start or a query cut off in onPause, so a fresh query
        // starts. Otherwise the existing cursor is only redrawn.
        if (listAdapter == null) {
            initAdapter();
        } else {
            // update the displayed list
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dropping the adapter after cancelling a pending query makes the next onResume query again
     * instead of keeping a half-loaded list.
     */
    @Override
    public void onPause() {
        // stop loader thread
        if (cancelLoadTask()) listAdapter = null;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The adapter holds the cursor, so it is closed here when the fragment is destroyed.
        if (listAdapter != null) {
            listAdapter.closeCursor();
        }

        super.onDestroy();
    }

    protected void initAdapter() {
        // create the list adapter
        listAdapter = new ContactCursorAdapter(this);
        // The adapter is attached before the query starts, so the result fills an adapter that is
        // already on screen.
        recyclerView.setAdapter(listAdapter);

        // make initial query
        restoreFocusedChild();
    }

    @Override
    public boolean isFocusRestorable() {
        // Restores at once and always reports true.
        return restoreFocus(actionCallback.isActive());
    }

    @Override
    public void saveFocusState() {
        super.saveFocusState();

        // The buttons are checked first. The list is recorded only when it can scroll; otherwise
        // the previous value stays.
        if (contactsButton != null && contactsButton.isFocused()) {
            lastFocusedView = contactsButton;
        } else if (favoritesButton != null && favoritesButton.isFocused()) {
            lastFocusedView = favoritesButton;
        } else if (canScroll()) {
            lastFocusedView = recyclerView;
        }
    }

    @Override
    public void onItemClick(Integer contactId) {
        callback.showFragment(ContactDetailsFragment.newInstance(contactId));
    }

    /**
     * When the list holds focus, codes 1 and 1011 jump the list back to position 0 and hand focus
     * to the favorites button, or to the contacts button if there is none, returning true.
     */
    @Override
    public boolean handleFocusDirection(int direction, boolean visible) {

        // if buttons are here, use them
        boolean useButtons = (contactsButton != null || favoritesButton != null);

        // direction codes 1 and 1011 move the focus from the list to the buttons
        if ((direction == 1 || direction == 1011) &&
            recyclerView.hasFocusedChild()) {

            // reset scroll position
            layoutManager.scrollToPosition(0);

            // move focus to the favorites button
            if (favoritesButton != null) {
                favoritesButton.requestFocus();
                return true;
            }

            // or to the contacts button
            else if (contactsButton != null) {
                contactsButton.requestFocus();
                return true;
            }
        }

        // adjust for buttons
        visible = useButtons && recyclerView.hasFocusedChild();

        // The incoming visible flag is replaced: it is true only when a button exists and the list
        // still holds focus.
        return super.handleFocusDirection(direction, visible);
    }

    @Override
    public boolean restoreFocus(boolean isActive) {
        // While active, focus goes back to a remembered button, or to contactsButton and then
        // favoritesButton when nothing was remembered. A remembered list, or no buttons, falls
        // through to the base restore, with the list itself as fallback. While inactive, the
        // memory is cleared. Either way the result is true.
        if (isActive) {

            // restore last focused item, which is a button
            if ((contactsButton != null || favoritesButton != null) &&
                lastFocusedView != recyclerView) {
                if (lastFocusedView != null) {
                    lastFocusedView.requestFocus();
                } else {
                    if (contactsButton != null) {
                        contactsButton.requestFocus();
                    } else {
                        favoritesButton.requestFocus();
                    }
                }
            }

            // otherwise fall back to parent
            else {
                // restore scrolling focus methodology
                if (!super.restoreFocus(true)) {
                    recyclerView.requestFocus();
                }
            }

        } else {
            // reset class focus state
            lastFocusedView = null;

            // restore scrolling focus methodology
            super.restoreFocus(false);
        }
        return true;
    }


    @Override
    public void onStateChanged(MySpinScrollableRecyclerView.StateListener.AdapterState state) {
        // The base handler runs first. Button state then follows the fill state, and other states
        // leave the buttons as they are.
        super.onStateChanged(state);

        // change button state based on fill state
        if (state == MySpinScrollableRecyclerView.StateListener.AdapterState.EMPTY) {
            // Focus moves off the emptied list only while actionCallback is active, and goes to
            // contactsButton first.
            setButtonsEnabled(false);

            // move focus if we got a gesture
            if (actionCallback.isActive() && contactsButton != null) {
                contactsButton.requestFocus();
            } else if (actionCallback.isActive() && favoritesButton != null) {
                favoritesButton.requestFocus();
            }
        } else if (state == MySpinScrollableRecyclerView.StateListener.AdapterState.FILLED) {
            setButtonsEnabled(true);
        }
    }

    /**
     * Disabled buttons are made unclickable and drawn at alpha 76 of 255, about 30 percent;
     * enabled ones get the full 255. mutate() gives each button its own drawable state, so the
     * alpha change does not reach other views sharing that drawable. The focus map is then
     * rebuilt.
     */
    private void setButtonsEnabled(boolean enable) {

        if (contactsButton != null) {
            contactsButton.setClickable(enable);

            if (enable) {
                contactsButton.getDrawable().mutate().setAlpha(255);
            } else {
                contactsButton.getDrawable().mutate().setAlpha(76);
            }
        }

        if (favoritesButton != null) {
            favoritesButton.setClickable(enable);

            if (enable) {
                favoritesButton.getDrawable().mutate().setAlpha(255);
            } else {
                favoritesButton.getDrawable().mutate().setAlpha(76);
            }
        }

        // update the focus order
        restoreScrollPosition();
    }

    private boolean cancelLoadTask() {
        // Returns true only when a query was still pending, which onPause uses to drop the
        // adapter.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
            return true;
        }
        return false;
    }

    /**
     * Starts the contact query. Subclasses override this to run their own task, as the select
     * screen does.
     */
    protected void restoreFocusedChild() {
        loadTask = new ContactsListLoadTask();
        loadTask.execute();
    }

    /**
     * Protected so subclasses can store their own task here and still have onPause cancel it.
     */
    protected ContactsListLoadTask loadTask;

    protected class ContactsListLoadTask extends AsyncTask<Void, Void, ContactsFetcher.ContactsResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ContactsFetcher.ContactsResult doInBackground(Void... args) {

            // Pool threads are reused, and Looper.prepare throws when the thread already has a
            // Looper, so it is prepared only once per thread.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            // query for a defined set of contacts
            if (getActivity() != null) {
                // A detached fragment yields a null result, which onPostExecute still hands to the
                // adapter.
                return ContactsFetcher.searchContacts(getActivity(), null, false, null);
            }

            return null;
        }

        @Override
        protected void onPostExecute(ContactsFetcher.ContactsResult contacts) {
            // Runs on the main thread after a completed query. Clearing loadTask afterwards makes
            // cancelLoadTask report nothing pending, so onPause keeps the adapter.
            listAdapter.updateFilter(contacts);
            loadTask = null;
            super.onPostExecute(contacts);
        }
    }
}
