/*
 * Lists either all contacts or those of one letter group, chosen by the ListGroup stored in the
 * fragment arguments. Only the all-contacts list gets an AlphabetGroupAdapter. That adapter
 * reports back through onLongListChanged, so the recycler view switches between the grouped and
 * the flat adapter. A clicked group pushes a new instance of this fragment for that group.
 * Contacts are loaded in the background by a ContactsListLoadTask filtered by the group.
 */
package com.bosch.myspin.keyboardlib;

import android.os.Bundle;
import android.os.Looper;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.connectedcommon.scroll.adapter.ListGroup;
import com.bosch.myspin.connectedcommon.scroll.adapter.ListGroupAdapter;
import com.bosch.myspin.virtualapps.contacts.adapter.AlphabetGroupAdapter;

/**
 * Contact list for the two-way (two-wheeler) UI. A long list of all contacts is shown as letter
 * groups; a picked group opens the contacts whose initial lies in it.
 */
public class ContactsListTwoWayFragment extends ContactsListFragment implements ListGroupAdapter.LongListListener {

    private static final String ARG_GROUP = "com.bosch.myspin.contacts.GROUP";

    /**
     * The letter group listed, null for all contacts.
     */
    private ListGroup group;

    /**
     * Letter groups over the contacts; only made for the list of all contacts.
     */
    private AlphabetGroupAdapter groupAdapter;

    /**
     * @param group the letter group to list, or null for all contacts
     */
    public static ContactsListTwoWayFragment newInstance(ListGroup group) {
        ContactsListTwoWayFragment fragment = new ContactsListTwoWayFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GROUP, group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments leave group null, which lists all contacts.
        group = getArguments() != null ? (ListGroup) getArguments().getParcelable(ARG_GROUP) : null;
    }

    @Override
    public String getFocusTag() {
        return "ContactsListTwoWay";
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        if (group == null) {
            // groupAdapter wraps the flat listAdapter and gets this fragment as its
            // LongListListener; on a group page it stays null.
            groupAdapter = new AlphabetGroupAdapter(listAdapter, groupClickListener, this);
        }
    }

    @Override
    public void onLongListChanged(boolean isLongList) {
        // Adapters are compared by identity, so the recycler view gets a new adapter only when the
        // long-list state actually calls for the other one.
        if (isLongList && recyclerView.getAdapter() != groupAdapter) {
            recyclerView.setAdapter(groupAdapter);
        } else if (!isLongList && recyclerView.getAdapter() != listAdapter) {
            recyclerView.setAdapter(listAdapter);
        }
    }

    @Override
    public void onClick(android.view.View view) {
        // The contacts button leads to the two-way favorites; every other view is handled by the
        // parent.
        if (view == contactsButton) {
            callback.showFragment(new ContactsFavoritesTwoWayFragment());
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void restoreFocusedChild() {
        loadTask = new ContactsListLoadTask() {
            @Override
            protected ContactsFetcher.ContactsResult doInBackground(Void... args) {
                // The worker thread gets a Looper only if it lacks one, since Looper.prepare
                // throws when called twice on a thread.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // Once the fragment is detached there is no context to query, so the task yields
                // null.
                if (getActivity() != null) {
                    return ContactsFetcher.searchContacts(getActivity(), null, false, group);
                }
                return null;
            }
        };
        loadTask.execute();
    }

    private final ItemClickListener<ListGroup> groupClickListener = new ItemClickListener<ListGroup>() {
        @Override
        public void onItemClick(ListGroup item) {
            callback.showFragment(newInstance(item));
        }
    };
}
