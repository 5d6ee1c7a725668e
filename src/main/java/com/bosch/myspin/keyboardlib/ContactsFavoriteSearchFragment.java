/*
 * Search screen for picking a contact to add as a favorite; tapping a result opens the favorite
 * details screen for that contact id.
 */
package com.bosch.myspin.keyboardlib;

public class ContactsFavoriteSearchFragment extends ContactsSearchBaseFragment {
    @Override
    public String getFocusTag() {
        return "ContactsFavoriteSearch";
    }

    @Override
    public void onItemClick(Integer contactId) {
        callback.showFragment(ContactsFavoritesDetailsFragment.newFavoriteInstance(contactId));
    }
}
