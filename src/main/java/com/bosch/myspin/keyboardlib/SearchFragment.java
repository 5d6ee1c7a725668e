/*
 * Runs the place search screen: a submitted query goes to PlaceSearchTask, which blocks a
 * background thread in PlacesGeocoder.findAddresses until the map listener's places search or the
 * GeocoderTask fallback reports back, then shows the addresses or a no-results dialog. Recent
 * queries live in recentSearches. RecentSearchTask loads them and appends the fixed entry last,
 * onQuerySubmitted updates them, and they are saved without the fixed entry when the fragment
 * pauses or loses focus. Picking an address by click or through selectFirstAddress calls
 * mapsCallback.onTodayClicked and then addressListener.showAddress, so both must be set before
 * results arrive.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fragment to search for places.
 */
public class SearchFragment extends com.bosch.myspin.virtualapps.common.search.SearchFragment<
        ArrayList<Address>, Address, Address> implements ItemClickListener<Address> {
    /**
     * Set only in onAttach when the host implements MapsCallbacks; onButtonClick and onItemClick
     * dereference it without a check.
     */
    private com.bosch.myspin.virtualapps.maps.MapsCallbacks mapsCallback;
    /**
     * Assigned by the background RecentSearchTask, then edited and saved by UI-thread methods;
     * stays null until that task has run with an attached activity.
     */
    private ArrayList<com.bosch.myspin.virtualapps.common.search.RecentSearchEntry> recentSearches;
    /**
     * Serves both the place search and the address display; while it is null, PlaceSearchTask
     * returns no results instead of searching.
     */
    private MapActionListener addressListener;

    @Override
    protected void onSingleResult(ArrayList<Address> results) {
        // It must be a non-empty list, because selectFirstAddress reads index 0.
        selectFirstAddress(results);
    }

    /**
     * A host that is not a MapsCallbacks only gets a log entry, which leaves mapsCallback null.
     */
    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        if (activity instanceof com.bosch.myspin.virtualapps.maps.MapsCallbacks) {
            mapsCallback = (com.bosch.myspin.virtualapps.maps.MapsCallbacks) activity;
        } else {
            Log.e("MySpin:MapsSearch", activity.toString() + " must implement MapsAppActionCallback");
        }
    }

    @Override
    public String getFocusTag() {
        return "SearchFragment";
    }

    public void setAddressListener(final MapActionListener listener) {
        addressListener = listener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // create the fixed entry of the recent searches and the search adapters
        selectedEntry = new com.bosch.myspin.virtualapps.common.search.RecentSearchEntry(getResources().getString(
                R.string.search_fixed_entry));
        // The results adapter gets this fragment as its click listener, so a tapped address ends
        // up in onItemClick.
        resultsAdapter = new AddressListAdapter(this, false);
        recentAdapter = new SearchListAdapter(itemListener, selectedEntry);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setInstantSearch(false);
        recyclerView.setLoadingView(null);

        // set layout style
        searchIcon.setImageResource(R.drawable.search_icon);
        searchIcon.setBackgroundResource(R.color.search_icon_background);
        clearButton.setBackgroundResource(R.drawable.clear_button_background_default);
        clearButton.setBackgroundResource(R.drawable.clear_button_background);
        actionButton.setImageResource(R.drawable.action_button_icon);
        searchInput.setHint(getString(R.string.search_hint));
        searchInput.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.search_hint_text));
        searchInput.setTextColor(ContextCompat.getColor(getActivity(), R.color.text_primary));
        searchBox.setBackgroundResource(R.drawable.search_box_background);
        scrollBar.setThumbColor(ContextCompat.getColor(getActivity(),
                R.color.scroll_bar));
        actionButton.setBackgroundResource(R.drawable.action_button_background);

        return view;
    }

    /**
     * Runs the same save as suspendFocus, so the list is written whether the fragment is paused or
     * only loses focus.
     */
    @Override
    public void onPause() {
        super.onPause();

        // store recent search entries
        updateFocusLinks();
    }

    @Override
    public void suspendFocus() {
        super.suspendFocus();

        // store recent search entries
        updateFocusLinks();
    }

    @Override
    protected void onButtonClick() {
        mapsCallback.onTodayClicked();
    }

    /**
     * Notifies the host first and then hands the address to the map listener for display;
     * selectFirstAddress reuses this path for a single result.
     */
    @Override
    public void onItemClick(final Address item) {
        mapsCallback.onTodayClicked();
        addressListener.showAddress(item);
    }

    /**
     * Displays the first address of the search results.
     * 
     * @param results
     *            The addresses found by the search
     */
    protected void selectFirstAddress(final ArrayList<Address> results) {
        final Address selected = results.get(0);
        onItemClick(selected);
    }

    /**
     * Does nothing until RecentSearchTask has loaded the list, so queries submitted earlier are
     * not recorded.
     */
    @Override
    protected void onQuerySubmitted(final String query) {
        if (recentSearches != null) {
            // remove entries with the same text, drop an old entry if the list is full
            // and add the query at the top of the recent searches
            for (final Iterator<com.bosch.myspin.virtualapps.common.search.RecentSearchEntry> iterator = recentSearches
                    .iterator(); iterator.hasNext();) {
                if (iterator.next().getText().equals(query)) {
                    iterator.remove();
                }
            }
            // Example: five queries plus the fixed entry make six items, with the fixed one at
            // index 5; removing index 4 drops the oldest query, and inserting at 0 brings the size
            // back to six with the fixed entry still last. A query that was already present was
            // removed above, which leaves five items and skips this eviction.
            if (recentSearches.size() == 6) {
                recentSearches.remove(4);
            }

            recentSearches.add(0, new com.bosch.myspin.virtualapps.common.search.RecentSearchEntry(query));
            recentAdapter.setItems(recentSearches);
        }
    }

    /**
     * Discards every stored query and keeps only the fixed entry; it expects recentSearches to be
     * loaded already.
     */
    @Override
    protected void restoreScrollPosition() {
        recentSearches.clear();
        recentSearches.add(selectedEntry);
    }

    @Override
    protected String restoreFocusedChild() {
        return getText(R.string.search_no_results).toString();
    }

    /**
     * Works on a copy so that removing the fixed entry does not change the list the adapter shows;
     * the saved list therefore holds only user queries.
     */
    private void updateFocusLinks() {
        if (recentSearches != null) {
            final ArrayList<com.bosch.myspin.virtualapps.common.search.RecentSearchEntry> filteredEntries = new ArrayList<com.bosch.myspin.virtualapps.common.search.RecentSearchEntry>(
                    recentSearches);
            // filter out the fixed entry (it is added again after the recent searches are loaded)
            filteredEntries.remove(selectedEntry);

            // save the list
            com.bosch.myspin.virtualapps.common.search.RecentSearchStorage.saveRecentSearches(getActivity(),
                    "com.bosch.myspin.PREF_MAPS_RECENT_SEARCH_ENTRY",
                    filteredEntries);
        }
    }

    /**
     * Button 0 cancels and button 1 confirms, with the confirm button drawn in the highlight
     * colour.
     */
    @Override
    protected FocusAwareDialog createActionPanel(final DialogFactory.ButtonClickListener cancelClickListener,
            final DialogFactory.ButtonClickListener confirmClickListener) {
        return DialogFactory
                .createTwoButtonDialog(getActivity(), R.style.dialog)
                .setMessage(getResources().getString(R.string.search_action_panel_title))
                .setButton(0,
                        getResources().getString(R.string.button_cancel), cancelClickListener, true)
                .setButton(1, getResources().getString(R.string.button_confirm),
                        ContextCompat.getColor(getActivity(), R.color.button_highlight),
                        confirmClickListener, false).createDialog();
    }

    /**
     * A new task is built on each call, since an AsyncTask instance can only be executed once.
     */
    @Override
    protected com.bosch.myspin.virtualapps.common.search.SearchFragment<ArrayList<Address>, Address, Address>.QueryTask createSearchTask(
            final boolean selectFirstAddress) {
        return new PlaceSearchTask(selectFirstAddress);
    }

    @Override
    protected com.bosch.myspin.virtualapps.common.search.SearchFragment<ArrayList<Address>, Address, Address>.RecentSearchTask createRecentTask() {
        return new RecentSearchTask();
    }

    @SuppressLint("StaticFieldLeak")
    private class RecentSearchTask extends com.bosch.myspin.virtualapps.common.search.SearchFragment<
            ArrayList<Address>, Address, Address>.RecentSearchTask {
        @Override
        protected ArrayList<com.bosch.myspin.virtualapps.common.search.RecentSearchEntry> doInBackground(
                final Object... params) {
            // Without an attached activity nothing is loaded, and the current recentSearches
            // value, possibly null, is returned.
            if (getActivity() != null) {
                // prepare a looper if this thread has none
                if (Looper.myLooper() == null) {
                    // Looper.prepare throws when the thread already has a Looper, which is why the
                    // check above guards it.
                    Looper.prepare();
                }

                recentSearches = com.bosch.myspin.virtualapps.common.search.RecentSearchStorage.loadRecentSearches(
                        getActivity(),
                        "com.bosch.myspin.PREF_MAPS_RECENT_SEARCH_ENTRY");
                // Appending after loading puts the fixed entry at the end, and the eviction in
                // onQuerySubmitted depends on that position.
                recentSearches.add(selectedEntry);
            }
            return recentSearches;
        }
    }

    /**
     * The search task for places.
     */
    private class PlaceSearchTask extends
            com.bosch.myspin.virtualapps.common.search.SearchFragment<ArrayList<Address>, Address, Address>.QueryTask {
        /**
         * Created in doInBackground and read by the progress dialog's cancel button, so it may
         * still be null when that button is pressed.
         */
        private PlacesGeocoder placesSearcher;
        private FocusAwareDialog progressDialog;

        PlaceSearchTask(final boolean selectFirstAddress) {
            super(selectFirstAddress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // create the progress dialog
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                progressDialog = DialogFactory.createExtendedMessageDialog(activity, R.style.dialog)
                        .setMessage(getString(R.string.search_progress_title))
                        .setButton(0, getString(R.string.button_cancel),
                                new DialogFactory.ButtonClickListener() {
                                    @Override
                                    public void onClick(final FocusAwareDialog dlg, final int button) {
                                        // PlacesGeocoder.cancel clears its searching flag, which
                                        // ends the 500 ms polling loop in findAddresses, and
                                        // cancels its GeocoderTask; cancel(true) then cancels this
                                        // task as well.
                                        if (placesSearcher != null) {
                                            placesSearcher.cancel();
                                        }
                                        cancel(true);
                                    }
                                }, true).createDialog();
                actionCallback.showDialog(progressDialog);
            }

            // disable the search after pressing return or enter
            searchInput.setFocusable(false);
            searchInput.setFocusableInTouchMode(false);
            // remove the focus from the search field during the search
            if (searchInput.isFocused()) {
                searchInput.clearFocus();
                // Remembered so that onCancelled can give focus back to the search field.
                lastFocusedView = searchInput;
            }
        }

        @Override
        protected ArrayList<Address> doInBackground(CharSequence... params) {
            ArrayList<Address> results = null;
            // Returns null without searching when the activity is gone, the query is missing or no
            // address listener is set.
            if (getActivity() != null && params != null && params[0] != null && addressListener != null) {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                placesSearcher = new PlacesGeocoder();
                // Blocks this background thread until a places or geocoder result arrives or the
                // search is cancelled, so the returned list can be partial or empty.
                results = placesSearcher.findAddresses(getActivity(), addressListener, params[0]);
            }
            return results;
        }

        @Override
        protected void onPostExecute(final ArrayList<Address> addresses) {
            showResults(addresses);
        }

        /**
         * Hides the progress dialog and displays the results.
         * 
         * @param addresses The addresses for the search results
         */
        protected void showResults(final ArrayList<Address> addresses) {
            super.onPostExecute(addresses);
            // The empty check reads the adapter after super.onPostExecute, not the addresses
            // argument. On no results the search field stays unfocusable until the dialog's OK
            // button enables it again, and the progress dialog is dismissed before the new dialog
            // is shown.
            if (getActivity() != null && resultsAdapter.getItemCount() == 0) {
                final FocusAwareDialog nothingFoundDialog = DialogFactory
                        .createOneButtonDialog(getActivity(), R.style.dialog)
                        .setMessage(getResources().getString(R.string.search_no_results))
                        .setButton(0, getString(R.string.button_ok),
                                new DialogFactory.ButtonClickListener() {
                                    @Override
                                    public void onClick(final FocusAwareDialog dlg, final int button) {
                                        searchInput.setFocusable(true);
                                        searchInput.setFocusableInTouchMode(true);
                                        actionCallback.dismissDialog(dlg);
                                    }
                                }, true).createDialog();
                actionCallback.dismissDialog(progressDialog);
                actionCallback.showDialog(nothingFoundDialog);
            } else {
                // enable the search field again
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                actionCallback.dismissDialog(progressDialog);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // enable the search field again
            searchInput.setFocusable(true);
            searchInput.setFocusableInTouchMode(true);
            actionCallback.dismissDialog(progressDialog);
            // Focus is given back only in focus mode, and only if the search field held focus when
            // the search started and has not regained it.
            if (actionCallback.isFocusModeActive()) {
                if (lastFocusedView == searchInput && !searchInput.isFocused()) {
                    // restore the focus
                    searchInput.requestFocus();
                }
            }
        }
    }
}
