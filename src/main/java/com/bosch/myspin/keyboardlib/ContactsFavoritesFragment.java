/*
 * Shows the stored favorites in a scrolling list and acts on a tap: a favorite is called or
 * navigated to, while the add and remove entries open the select or remove screens. The adapter is
 * built in onCreate through restoreScrollPosition, so subclasses choose its flags by overriding
 * that method. onResume and resumeFocus reattach the adapter and start ContactsLoadTask, whose
 * result replaces the adapter's items on the main thread. pendingAction links a tap to a later
 * fill: after the add or remove screen, the next FILLED state scrolls the list to its first data
 * row.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableRecyclerView;
import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.contacts.ContactsController;

import java.util.ArrayList;

public class ContactsFavoritesFragment extends ScrollListFragment
    implements ItemClickListener<ContactFavorite> {

    protected ContactsController callback;

    /**
     * Causes selection of an entry in the favorites list after displaying another dialog
     */
    protected int pendingAction;
    protected com.bosch.myspin.virtualapps.contacts.adapter.FavoritesAdapter adapter;

    /**
     * If the host activity does not implement ContactsController, callback stays null and only an
     * error is logged.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // we must be started by a phone controller
        if (activity instanceof ContactsController) {
            callback = (ContactsController) activity;
        } else {
            Log.e("MySpin:ContactsFav", activity.toString() +
                " must implement ContactsVirtualAppActionCallback");
        }
    }

    @Override
    public String getFocusTag() {
        return "ContactsFavorites";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the adapter here, before any view exists, so onResume and resumeFocus can attach
        // it.
        restoreScrollPosition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // set correct label style
        labelView.setText(getResources().getString(R.string.contacts_favorites));
        labelView.setTextColor(ContextCompat.getColor(getActivity(), R.color.defaultTextColor));

        // set correct button style
        actionButton.setImageResource(R.drawable.button_icon);

        // set correct scroll bar style
        scrollBar.setThumbColor(ContextCompat.getColor(getActivity(), R.color.hardKeyColor));

        // set correct button background
        actionButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_background));

        // set next focus ids
        recyclerView.setNextFocusUpId(recyclerView.getId());
        recyclerView.setNextFocusDownId(recyclerView.getId());

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        recyclerView.setAdapter(adapter);

        // load pre-existing contacts
        loadTask = new ContactsLoadTask();
        loadTask.execute();
    }

    @Override
    public void resumeFocus() {
        super.resumeFocus();

        // Asks the base class to restore the saved scroll position once the reloaded list fills.
        pendingRestore = true;
        recyclerView.setAdapter(adapter);

        loadTask = new ContactsLoadTask();
        loadTask.execute();
    }

    @Override
    public void suspendFocus() {
        super.suspendFocus();

        // Stores where the list was so that resumeFocus can return there.
        saveScrollPosition();
    }

    @Override
    public void onStateChanged(MySpinScrollableRecyclerView.StateListener.AdapterState state) {
        // pendingAction is 1 after the add or remove entry was tapped, 0 after a favorite was
        // tapped, and -1 once handled. With view types 0, 1, 1, the loop stops at index 1, so
        // savedPosition becomes 1 with offset 0. The values are set before the base handler runs,
        // so they are in place for it. Without a type-1 row, the saved position is left as it was,
        // but the action is still cleared.
        if (state == MySpinScrollableRecyclerView.StateListener.AdapterState.FILLED && pendingAction == 1) {
            int fdi = -1;

            // find first row of data
            for (int i = 0; i < adapter.getItemCount() && fdi == -1; i++) {
                int viewType = adapter.getItemViewType(i);
                if (viewType == 1) {
                    fdi = i;
                }
            }

            // see if we have data to scroll to
            if (fdi != -1) {
                savedPosition = fdi;
                savedOffset = 0;
                pendingRestore = true;
            }
            pendingAction = -1;
        }
        super.onStateChanged(state);
    }

    /**
     * Creates the adapter with the flags true, false. It is called from onCreate, and the remove
     * screen overrides it with false, true.
     */
    protected void restoreScrollPosition() {
        adapter = new com.bosch.myspin.virtualapps.contacts.adapter.FavoritesAdapter(this, true, false);
    }

    /**
     * Cancelling the load before pausing keeps a late result from reaching the adapter, since a
     * cancelled AsyncTask skips onPostExecute.
     */
    @Override
    public void onPause() {
        // stop loader thread
        cancelLoadTask();
        super.onPause();
    }

    /**
     * The add and menu entries are static objects held by the adapter, so they are recognised by
     * identity rather than by content.
     */
    @Override
    public void onItemClick(ContactFavorite object) {

        // if we select a "plus" item
        if (object == com.bosch.myspin.virtualapps.contacts.adapter.FavoritesAdapter.addItem) {

            // select a contact to add as favorite
            pendingAction = 1;
            callback.showFragment(new ContactsFavoriteSelectFragment());
        }

        // or a "remove"
        else if (object == com.bosch.myspin.virtualapps.contacts.adapter.FavoritesAdapter.menuItem) {

            // let user select something to remove
            pendingAction = 1;
            callback.showFragment(new ContactsFavoritesRemoveFragment());
        }

        // or an existing contact
        else {
            // Match state 1 saves the focused row and dials the field as a phone number. State 2
            // looks for a name entry whose text equals the field and navigates to the first such
            // entry. Any other state does nothing.
            pendingAction = 0;

            // make a call
            if (object.getMatchState() == 1) {
                // store the currently focused item number
                saveFocusState();
                callback.callPhone(object.getDetails().getBestDisplayName(), object.getField());

            } else if (object.getMatchState() == 2) {
                for (ContactItem item : object.getDetails().getNames()) {
                    if (item != null && item.getName() != null && item.getName().toString().equals
                        (object.getField())) {
                        // dissolve the android name object to navigate
                        callback.navigateToAddress(item.getName());
                        break;
                    }
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see ScrollListFragment#isFocusRestorable()
     */
    @Override
    public boolean isFocusRestorable() {
        // Applies the restore immediately and, through restoreFocus, always reports true.
        return restoreFocus(actionCallback.isActive());
    }

    /* (non-Javadoc)
     * @see ScrollListFragment#restoreFocus(boolean)
     */
    @Override
    public boolean restoreFocus(boolean isActive) {

        // restore focus
        if (isActive) {

            // restore last focused item
            if (!super.restoreFocus(true)) {
                // If the base class has nothing to restore, focus goes to the list itself.
                recyclerView.requestFocus();
            }

        } else {
            super.restoreFocus(false);
        }

        return true;
    }


    @Override
    protected void onButtonClick() {
        // return to today
        callback.onTodayClicked();
    }

    @SuppressLint("StaticFieldLeak")
    private class ContactsLoadTask extends AsyncTask<Void, Void, ArrayList<ContactFavorite>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ContactFavorite> doInBackground(Void... args) {

            // Pool threads are reused, and Looper.prepare throws on a thread that already has a
            // Looper, hence the check.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            // load the stored favorites
            return ContactsFetcher.getFavorites(getActivity(), -1);
        }

        @Override
        protected void onPostExecute(ArrayList<ContactFavorite> contacts) {
            // Runs on the main thread. The adapter is reattached before its items are replaced,
            // and loadTask is then cleared so cancelLoadTask finds nothing pending.
            recyclerView.setAdapter(adapter);
            adapter.setItems(contacts);
            loadTask = null;
            super.onPostExecute(contacts);
        }
    }

    private boolean cancelLoadTask() {
        // Returns true only when a task was still pending; cancel(true) may interrupt the worker
        // thread.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
            return true;
        }
        return false;
    }

    private ContactsLoadTask loadTask;

}
