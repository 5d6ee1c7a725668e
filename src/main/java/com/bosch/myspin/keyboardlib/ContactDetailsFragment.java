/*
 * Shows one contact's details as a scrolling list and forwards user actions to the hosting
 * activity. newInstance stores the contact id in the arguments, onCreate reads it back, and
 * onAttach takes the host as a ContactsController. On the first onResume the contact is loaded and
 * wrapped in an adapter. The adapter is attached to the list in onResume and again in onCreateView
 * whenever the view is rebuilt. Clicks on phone entries place a call, clicks on address entries
 * start navigation, and the action button, like an unavailable contact, sends the host to its
 * today screen.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.contacts.ContactsController;
import com.bosch.myspin.virtualapps.contacts.adapter.ContactListAdapter;

/**
 * Contact details screen to show contact detail information.
 */
public class ContactDetailsFragment extends ScrollListFragment implements ItemClickListener<ContactListAdapter.ItemHolder> {

    /**
     * Left null when the host does not implement ContactsController; onResume, onItemClick and
     * onButtonClick all call through it.
     */
    protected ContactsController contactsCallback;

    protected ContactListAdapter adapter;
    /**
     * Stays -1 when newInstance was given a null id, because then no arguments are set and
     * onCreate reads nothing.
     */
    protected int contactId = -1;

    /**
     * Construction for ContactDetailsFragment with Id parameter
     * @param contactId id of the contact, which should be matched
     * @return a new ContactDetailsFragment, matching the params
     */
    public static ContactDetailsFragment newInstance(Integer contactId) {
        ContactDetailsFragment fragment = new ContactDetailsFragment();
        // A null id skips the Bundle entirely, so the fragment has no arguments at all.
        if (contactId != null) {
            Bundle args = new Bundle();
            args.putInt("ContactId", contactId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ContactsController) {
            this.contactsCallback = (ContactsController)context;
        } else {
            Log.e("MySpin:ContactsDetails", context.toString() + " must implement ContactsVirtualAppActionCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            contactId = args.getInt("ContactId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The label is blanked and the scroll bar and action button get this screen's colour, icon
        // and background.
        labelView.setText("");
        scrollBar.setThumbColor(ContextCompat.getColor(getActivity(), R.color.scrollBarColor));
        actionButton.setImageResource(R.drawable.action_button_icon);
        actionButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.action_button_background));
        // Pointing next-focus up and down at the list itself keeps directional navigation from
        // leaving the list.
        recyclerView.setNextFocusUpId(recyclerView.getId());
        recyclerView.setNextFocusDownId(recyclerView.getId());
        // The adapter exists only when the view is rebuilt after an earlier onResume; on first
        // creation onResume attaches it instead.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter also serves as the loaded flag, so returning to the screen does not query
        // the provider again.
        if (adapter == null) { // load the contact once
            SparseArray<Contact> contactList = ContactsFetcher.getContactDetails(new int[]{contactId}, getActivity());
            // getContactDetails returns an empty array without permission or matching rows, which
            // takes the leave-screen branch.
            if (contactList.size() == 1) {
                Contact contact = contactList.get(contactId);
                createAdapter(contact);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // Contact unavailable, leave this screen
                Log.w("MySpin:ContactsDetails", "Contact with id: " + contactId + " unavailable");
                contactsCallback.onTodayClicked();
            }
        }
    }

    // Subclasses may create a differently configured adapter
    protected void createAdapter(Contact contact) {
        // Called from onResume just before the adapter is attached, so an override must assign the
        // adapter field.
        adapter = new ContactListAdapter(this, contact, true, false);
    }

    @Override
    public void onItemClick(ContactListAdapter.ItemHolder holder) {
        // Focus is saved before handing control to the host so it can be restored when the user
        // comes back.
        saveFocusState();
        // Phone entries carry a pair whose first and second values are passed to callPhone in that
        // order.
        if (holder instanceof ContactListAdapter.PairHolder) {
            @SuppressWarnings("unchecked")
            AddressStatePair<String, String> phone =
                    (AddressStatePair<String, String>) ((ContactListAdapter.PairHolder)holder).getValue();
            contactsCallback.callPhone(phone.first, phone.second);
        } else if (holder instanceof ContactListAdapter.ContactHolder) {
            // Address entries carry a ContactName, which ContactsFetcher fills from a postal
            // address row.
            ContactName address = ((ContactListAdapter.ContactHolder)holder).getValue();
            contactsCallback.navigateToAddress(address);
        }
    }

    @Override
    public boolean isFocusRestorable() {
        // Restores with animation only while focus mode is active.
        return restoreFocus(actionCallback.isFocusModeActive());
    }

    @Override
    public boolean restoreFocus(boolean animate) {
        // When animating and the saved focus cannot be restored, focus falls back to the list; the
        // result is always true.
        if (animate) {
            if (!super.restoreFocus(true)) {
                recyclerView.requestFocus();
            }
        } else {
            super.restoreFocus(false);
        }
        return true;
    }

    @Override
    public String getFocusTag() {
        // Key under which this screen's focus state is kept.
        return "ContactsDetails";
    }

    @Override
    protected void onButtonClick() {
        // Same exit as an unavailable contact: the host is asked to show its today screen.
        contactsCallback.onTodayClicked();
    }
}
