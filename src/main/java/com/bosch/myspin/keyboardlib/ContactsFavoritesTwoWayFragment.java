/*
 * Favorites variant with its own focus tag. Its restoreScrollPosition override swaps in a new
 * FavoriteIconAdapter and does not call the parent method.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.virtualapps.contacts.adapter.FavoriteIconAdapter;

/**
 * Favorites for the two-way (two-wheeler) UI: the same list and actions as
 * {@link ContactsFavoritesFragment}, shown with the larger icon rows.
 */
public class ContactsFavoritesTwoWayFragment extends ContactsFavoritesFragment {

    @Override
    public String getFocusTag() {
        return "ContactsFavoritesTwoWay";
    }

    @Override
    protected void restoreScrollPosition() {
        adapter = new FavoriteIconAdapter(this);
    }
}
