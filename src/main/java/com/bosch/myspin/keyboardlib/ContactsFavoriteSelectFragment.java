/*
 * Turns the contact list into a picker for new favorites, with a single favorites button in the
 * header instead of the base class's two. The base onCreateView calls the overridden addButtons
 * and restoreScrollPosition, so the focus map here links only that one button and the list. The
 * base onResume loads rows through restoreFocusedChild, which starts SelectLoadTask. Clicking a
 * contact opens the favorite details screen, and the button opens the favorite search screen.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ContactsFavoriteSelectFragment extends ContactsListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call has already built the button and the focus map through the overrides
        // below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // set correct label style
        labelView.setText(getResources().getString(R.string.contacts_existing_select));
        labelView.setTextColor(ContextCompat.getColor(getActivity(), R.color.defaultTextColor));

        // show navigation bar
        setButtonVisible(true);

        // pre-set last focused item to list view
        lastFocusedView = recyclerView;
        // Pointing lastFocusedView at the list makes the base restoreFocus take its list branch
        // rather than focusing the button.
        return view;

    }

    /**
     * Only favoritesButton is created, so contactsButton stays null, and the base methods
     * null-check it. Unlike the base version, the button is not disabled here, so it stays
     * clickable and opaque until the list reports EMPTY.
     */
    @Override
    protected void addButtons(LayoutInflater inflater, ViewGroup container) {

        // get row height
        int rowHeight = (int) ScreenHelper.getRowHeight();
        RelativeLayout.LayoutParams params;

        // create favorites button only
        favoritesButton =
            (ImageView) inflater.inflate(R.layout.contacts_search_favorites_item_button, container, false);

        rootLayout.addView(favoritesButton);

        // align the button to the parent's end and apply the row height
        params = (RelativeLayout.LayoutParams) favoritesButton.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.height = rowHeight;
        favoritesButton.setLayoutParams(params);

        // set button listeners
        favoritesButton.setOnClickListener(this);


    }

    /**
     * Must not touch contactsButton, which is null here. In a left-to-right layout, left on the
     * button keeps focus on it and right moves to the list, while the list's left returns to the
     * button and its right stays on the list. The right-to-left branch mirrors this.
     */
    @Override
    protected void restoreScrollPosition() {
        // check RTL
        boolean rtlLanguage =
            (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);

        // set first level down focus to list
        favoritesButton.setNextFocusForwardId(recyclerView.getId());
        favoritesButton.setNextFocusDownId(recyclerView.getId());

        // set list focus up to buttons
        recyclerView.setNextFocusUpId(favoritesButton.getId());

        // set next focus ids
        if (rtlLanguage) {
            favoritesButton.setNextFocusRightId(favoritesButton.getId());

            favoritesButton.setNextFocusLeftId(recyclerView.getId());

            recyclerView.setNextFocusRightId(favoritesButton.getId());
            recyclerView.setNextFocusLeftId(recyclerView.getId());

        } else {
            favoritesButton.setNextFocusLeftId(favoritesButton.getId());

            favoritesButton.setNextFocusRightId(recyclerView.getId());
            recyclerView.setNextFocusLeftId(favoritesButton.getId());
            recyclerView.setNextFocusRightId(recyclerView.getId());
        }
    }

    @Override
    public String getFocusTag() {
        return "ContactsFavoriteSelect";
    }


    @Override
    protected void onButtonClick() {
        callback.onTodayClicked();
    }

    @Override
    public void onClick(View view) {
        // Only other views reach the base handler, so the base favoritesButton branch never opens
        // the plain search from this screen.
        if (view == favoritesButton) {
            callback.showFragment(new ContactsFavoriteSearchFragment());
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onItemClick(Integer contactId) {
        callback.showFragment(ContactsFavoritesDetailsFragment.newFavoriteInstance(contactId));
    }


    @Override
    protected void restoreFocusedChild() {
        // Assigned to the inherited loadTask so the base onPause can cancel it. Its onPostExecute
        // is inherited and feeds the result to listAdapter.
        loadTask = new SelectLoadTask();
        loadTask.execute();
    }


    private class SelectLoadTask extends ContactsListLoadTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ContactsFetcher.ContactsResult doInBackground(Void... args) {

            // AsyncTask reuses pool threads, and Looper.prepare throws if the thread already has a
            // Looper, hence the check.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            // query for a defined set of contacts with both phone and address
            if (getActivity() != null) {
                // Same query as the base task except that the third argument is true. A detached
                // fragment yields null instead.
                return ContactsFetcher.searchContacts
                    (getActivity(), null, true, null);
            }

            return null;
        }
    }

}
