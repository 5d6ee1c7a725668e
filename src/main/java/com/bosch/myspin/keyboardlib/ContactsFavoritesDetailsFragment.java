/*
 * Shows one contact's details and turns a tapped entry into a stored favorite, then returns to the
 * favorites list. An entry holding a name/value pair stores the pair's value as the favorite's
 * field, and a contact-name entry stores the display name; both keep the entry's label.
 * newFavoriteInstance is the factory the select and search screens use to open it.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.virtualapps.contacts.adapter.ContactListAdapter;
import com.bosch.myspin.virtualapps.contacts.adapter.ContactListAdapter.ContactHolder;
import com.bosch.myspin.virtualapps.contacts.adapter.ContactListAdapter.ItemHolder;
import com.bosch.myspin.virtualapps.contacts.adapter.ContactListAdapter.PairHolder;

public class ContactsFavoritesDetailsFragment extends ContactDetailsFragment {

    public static ContactsFavoritesDetailsFragment newFavoriteInstance(Integer contactId) {
        ContactsFavoritesDetailsFragment fragment = new ContactsFavoritesDetailsFragment();
        // A null id leaves the fragment with no arguments bundle at all; otherwise the id is
        // stored under "ContactId".
        if (contactId != null) {
            Bundle args = new Bundle();
            args.putInt("ContactId", contactId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public String getFocusTag() {
        return "ContactsFavoritesDetails";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // set correct label style
        labelView.setText(getResources().getString(R.string.contacts_existing_favorite));
        labelView.setTextColor(ContextCompat.getColor(getActivity(), R.color.defaultTextColor));

        return view;
    }

    @Override
    protected void createAdapter(Contact details) {
        adapter = new ContactListAdapter(this, details, false, true);
    }

    /**
     * Other holder types add nothing, but every tap still returns to the screen tagged
     * "ContactsFavorites", which is the focus tag of ContactsFavoritesFragment. Navigation
     * therefore goes past the select or search screens opened from it.
     */
    @Override
    public void onItemClick(ItemHolder item) {

        // add an action item (phone number, email or address)
        if (item instanceof PairHolder) {
            // The pair's second element is cast to String and becomes the favorite's stored field.
            AddressStatePair pair = (AddressStatePair) ((PairHolder) item).getValue();
            String field = (String) pair.second;
            ContactFavorite favorite = new ContactFavorite(contactId, field, item.getLabel());
            ContactsFetcher.addFavorite(getActivity(), favorite);
        }

        // add a simple name
        else if (item instanceof ContactHolder) {
            ContactName contactName = ((ContactHolder) item).getValue();
            ContactFavorite favorite = new ContactFavorite(contactId, contactName.getDisplayName(), item.getLabel());
            ContactsFetcher.addFavorite(getActivity(), favorite);
        }

        // now go back to favorites list
        contactsCallback.popToTag("ContactsFavorites");
    }

}
