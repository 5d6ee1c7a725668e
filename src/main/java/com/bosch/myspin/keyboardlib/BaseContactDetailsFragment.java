/*
 * Shows one contact's details, fetched by id, in a scrollable list and turns row clicks into
 * actions. onAttach must run first so callback holds the host activity. showContact then fetches
 * the contact, stores its wrapped display name as title and builds the adapter; onItemClick later
 * reads both. Phone rows hand the title and the row's formatted number to the host, name rows
 * start address navigation from the name parts, and e-mail rows do nothing. If the fetch does not
 * yield exactly one contact, the host's onContactUnavailable is called instead.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.support.v4.text.BidiFormatter;
import android.app.Fragment;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.bosch.myspin.connectedcommon.scroll.MySpinScrollableListView;
import com.bosch.myspin.connectedcommon.scroll.ScrollBar;
import com.bosch.myspin.virtualapps.calendar.CalendarActivity;

/**
 * Common helper class for the contact details fragment.
 */
public abstract class BaseContactDetailsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Callback to the hosting activity.
     */
    protected ContactDetailsCallback callback;

    /**
     * The list for displaying the contact details.
     */
    protected MySpinScrollableListView contactList;

    /**
     * Bidi-wrapped display name of the shown contact, set only through setTitle.
     */
    private String title;

    /**
     * Adapter of the contact being shown; replaced on each successful showContact and read by the
     * name branch of onItemClick.
     */
    private ContactDetailAdapter mAdapter;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Only a host implementing ContactDetailsCallback is kept; any other host is just logged
        // and callback is left unchanged.
        if (activity instanceof ContactDetailsCallback) {
            callback = (ContactDetailsCallback) activity;
        } else {
            Log.e("MySpin:ContactDetails", activity.toString() + " must implement ContactsFragmentActionCallback");
        }
    }

    /**
     * Shows the details of the given contact in the list of the given view.
     *
     * @param id           of the {@link Contact} to display the details for.
     * @param detailsCode  {@code true} to also list the e-mail entries of the contact.
     * @param view         view containing the details list
     */
    protected void showContact(View view, int id, boolean detailsCode) {

        // Only exactly one result counts as found. Otherwise the host is told the contact is
        // unavailable.
        SparseArray<Contact> contacts = ContactsFetcher.getContactDetails(new int[]{id}, getActivity());
        if (contacts.size() == 1) {
            // The result is keyed by contact id, so the single entry is looked up with the same id
            // that was requested.
            Contact c = contacts.get(id);
            // The title is the name passed on phone clicks. While it is null, phone clicks are
            // ignored.
            setTitle(BidiFormatter.getInstance().unicodeWrap(c.getBestDisplayName()));

            // detailsCode goes to the adapter, which thereby decides whether e-mail rows are
            // built.
            mAdapter = new ContactDetailAdapter(getActivity(), c, detailsCode);

            contactList = (MySpinScrollableListView) view.findViewById(R.id.detail_list);
            contactList.setAdapter(mAdapter);
            contactList.setOnItemClickListener(this);
            // Focus starts in the details list, so focus-control events reach it.
            contactList.requestFocus();
            ScrollBar scrollBar = (ScrollBar) view.findViewById(R.id.scroll_bar);
            scrollBar.setScrollable(contactList);
        } else {
            Log.v("MySpin:ContactDetails", "Contact with " + id + " unavailable");
            callback.onContactUnavailable();
        }
    }

    /**
     * Sets the title of this fragment.
     */
    public void setTitle(String newTitle) {
        title = newTitle;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View view, int index, long rowid) {
        // Only detail rows carry a ContactRowTag, so clicks on the header are ignored.
        if (view.getTag() instanceof ContactDetailAdapter.ContactRowTag) {
            ContactDetailAdapter.ContactRowTag rowTag = (ContactDetailAdapter.ContactRowTag) view.getTag();
            // The row's mode decides the action; the mode constants come from
            // ContactDetailAdapter.
            switch (rowTag.getMode()) {
                case ContactDetailAdapter.CONTENT_TYPE_PHONE:
                    if (title != null) {
                        // The formatted row text is passed on, not the raw phone value.
                        String number = rowTag.getFormattedText();
                        String name = title;
                        callback.onDetailSelected(name, number);
                    }
                    break;
                case ContactDetailAdapter.CONTENT_TYPE_EMAIL:
                    // E-mail rows are shown, but selecting one has no effect.
                    break;
                case ContactDetailAdapter.CONTENT_TYPE_NAME:
                    // The index equals the adapter position, because the header occupies position
                    // 0.
                    ContactItem item = mAdapter.getItem(index);
                    if (item != null) {
                        ContactName name = item.getName();
                        if (name != null) {
                            // The name parts go to address navigation; the fourth and fifth
                            // arguments are passed as null.
                            CalendarActivity.navigateToAddress(name.getFirstName(), name.getMiddleName(), name.getLastName(), null, null, name.getSuffix(), name.getPrefix());
                        }
                    }
                    break;
                default:
                    // Any other mode is only logged, and the click has no other effect.
                    Log.e("MySpin:ContactDetails", "Item clicked, but wrong ContactDataAdapter mode.");
                    break;
            }
        }
    }
}
