/*
 * Runs contact search on top of SearchFragment. Typed text goes to ContactsQueryTask, whose Cursor
 * feeds ContactCursorAdapter. Recent searches come from ContactsRecentTask as RecentSearchEntry
 * items, with one fixed entry always kept last. A submitted query moves to the front of the recent
 * list, and onPause stores that list without the fixed entry. A clicked contact or a lone result
 * opens ContactDetailsFragment through the ContactsController that the host activity has to
 * implement.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.virtualapps.common.search.RecentSearchEntry;
import com.bosch.myspin.virtualapps.common.search.RecentSearchStorage;
import com.bosch.myspin.virtualapps.common.search.SearchFragment;
import com.bosch.myspin.virtualapps.contacts.ContactsController;
import com.bosch.myspin.virtualapps.contacts.adapter.ContactCursorAdapter;
import com.bosch.myspin.virtualapps.contacts.adapter.SearchResultsAdapter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Contact search: the recent searches first, then the contacts matching the entered text. A
 * picked contact opens its details.
 */
public class ContactsSearchBaseFragment extends SearchFragment<Cursor, Cursor, Integer>
        implements ItemClickListener<Integer> {

    private static final String RECENT_SEARCHES = "com.bosch.myspin.PREF_CONTACTS_RECENT_SEARCH_ENTRY";

    protected ContactsController callback;

    private ArrayList<RecentSearchEntry> recentSearches;

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        // If the host is not a ContactsController, the error is only logged and callback stays
        // null.
        if (activity instanceof ContactsController) {
            callback = (ContactsController) activity;
        } else {
            Log.e("MySpin:ContactsSearch", activity.toString() + " must implement ContactsController");
        }
    }

    @Override
    public String getFocusTag() {
        return "ContactsSearch";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This one object is the fixed entry: it is appended after loading, kept last when
        // trimming and removed by equality before saving.
        selectedEntry = new RecentSearchEntry(getResources().getString(R.string.search_fixed_entry));
        resultsAdapter = new ContactCursorAdapter(this);
        recentAdapter = new SearchResultsAdapter(itemListener, selectedEntry);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setInstantSearch(true);
        actionButton.setImageResource(R.drawable.action_button_icon);
        actionButton.setBackgroundResource(R.drawable.action_button_background);
        scrollBar.setThumbColor(ContextCompat.getColor(getActivity(), R.color.scroll_bar));
        return view;
    }

    @Override
    public void onPause() {
        // Saving before super.onPause stores the list every time the fragment pauses, not only
        // when it is destroyed.
        saveRecentSearches();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        ((ContactCursorAdapter) resultsAdapter).closeCursor();
        super.onDestroy();
    }

    @Override
    protected void onButtonClick() {
        callback.onTodayClicked();
    }

    @Override
    public void onItemClick(Integer contactId) {
        callback.showFragment(ContactDetailsFragment.newInstance(contactId));
    }

    @Override
    protected void onSingleResult(Cursor item) {
        // Column 0 of the first row is taken as the contact id; an empty cursor opens nothing.
        if (item.moveToFirst()) {
            onItemClick(item.getInt(0));
        }
    }

    @Override
    protected void onQuerySubmitted(final String query) {
        // recentSearches stays null until ContactsRecentTask has loaded it, so queries submitted
        // earlier are not recorded.
        if (recentSearches != null) {
            // the query moves to the top, an older equal one is dropped and the list keeps six
            // entries including the fixed entry at its end
            for (final Iterator<RecentSearchEntry> iterator = recentSearches.iterator(); iterator.hasNext();) {
                if (iterator.next().getText().equals(query)) {
                    iterator.remove();
                }
            }
            // Example: with [a, b, c, d, e, F], where F is the fixed entry, submitting x drops e
            // at index 4 and gives [x, a, b, c, d, F]. Submitting c instead first removes c,
            // leaves five entries, skips the trim and gives [c, a, b, d, e, F].
            if (recentSearches.size() == 6) {
                recentSearches.remove(4);
            }
            recentSearches.add(0, new RecentSearchEntry(query));
            recentAdapter.setItems(recentSearches);
        }
    }

    @Override
    protected void restoreScrollPosition() {
        recentSearches.clear();
        // Afterwards the list holds only the fixed entry.
        recentSearches.add(selectedEntry);
    }

    @Override
    protected String restoreFocusedChild() {
        return getText(R.string.search_no_results).toString();
    }

    private void saveRecentSearches() {
        if (recentSearches != null) {
            // Saving a copy keeps the fixed entry in the list on screen while leaving it out of
            // storage.
            final ArrayList<RecentSearchEntry> entries = new ArrayList<>(recentSearches);
            entries.remove(selectedEntry);
            RecentSearchStorage.saveRecentSearches(getActivity(), RECENT_SEARCHES, entries);
        }
    }

    @Override
    protected FocusAwareDialog createActionPanel(final DialogFactory.ButtonClickListener cancelClickListener,
            final DialogFactory.ButtonClickListener confirmClickListener) {
        // Cancel sits at button index 0 and confirm at index 1, the latter in the highlight color.
        return DialogFactory
                .createTwoButtonDialog(getActivity(), R.style.dialog)
                .setMessage(getResources().getString(R.string.search_action_panel_title))
                .setButton(0, getResources().getString(R.string.button_cancel), cancelClickListener, true)
                .setButton(1, getResources().getString(R.string.button_confirm),
                        ContextCompat.getColor(getActivity(), R.color.button_highlight),
                        confirmClickListener, false).createDialog();
    }

    @Override
    protected QueryTask createSearchTask(final boolean force) {
        return new ContactsQueryTask(force);
    }

    @Override
    protected RecentSearchTask createRecentTask() {
        return new ContactsRecentTask();
    }

    private class ContactsRecentTask extends RecentSearchTask {
        @Override
        protected Object doInBackground(final Object[] params) {
            // A detached fragment skips the load and returns whatever recentSearches already held,
            // possibly null.
            if (getActivity() != null) {
                // AsyncTask worker threads have no Looper of their own; preparing one only when
                // missing avoids the exception Looper.prepare throws on a second call.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                recentSearches = RecentSearchStorage.loadRecentSearches(getActivity(), RECENT_SEARCHES);
                recentSearches.add(selectedEntry);
            }
            return recentSearches;
        }
    }

    private class ContactsQueryTask extends QueryTask {

        ContactsQueryTask(final boolean force) {
            super(force);
        }

        @Override
        protected Cursor doInBackground(final CharSequence... params) {
            Context context = getActivity();
            // Without an activity or a query string there is nothing to search, and the task
            // yields null.
            if (context == null || params == null || params[0] == null) {
                return null;
            }
            ContactsFetcher.ContactsResult result = ContactsFetcher.searchContacts(context, params[0], false, null);
            return result != null ? result.getCursor() : null;
        }
    }
}
