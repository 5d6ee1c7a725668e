package com.bosch.myspin.launcherapp.virtualapps.maps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.DialogRegistratorCallback;
import unnamed.GeocoderCallback;
import unnamed.GeocoderTask;
import unnamed.Place;
import unnamed.PlacesSearch;

/**
 * This custom view displays an autocomplete text field with suggested addresses. When an address is selected, it is
 * passed to the registered {@link OnAddressSelectedListener}. The addresses are fetched by a
 * {@link GeocoderTask} and, if a {@link SearchGate} is set, by a places search.
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView implements TextView.OnEditorActionListener, GeocoderCallback,
        PlacesSearch.SearchForPlacesListener {
    /**
     * Search Gate
     */
    private SearchGate searchGate;
    /**
     * The Adapter where we store the address objects
     *
     * @uml.property name="suggestionAdapter"
     * @uml.associationEnd
     */
    private ArrayAdapter<Address> suggestionAdapter;
    /**
     * A pointer to the host Activity
     *
     * @uml.property name="hostActivity"
     * @uml.associationEnd
     */
    private Activity hostActivity;
    /**
     * Interface to inform the host activity about the address selected through this View.
     *
     * @uml.property name="addressSelectedListener"
     * @uml.associationEnd
     */
    private OnAddressSelectedListener addressSelectedListener;
    /**
     * Context pointer
     *
     * @uml.property name="searchContext"
     * @uml.associationEnd
     */
    private Context searchContext;
    /**
     * Callback to the host activity and dropdown related stuff
     *
     * @uml.property name="dropdownCallback"
     * @uml.associationEnd
     */
    private DropdownCallback dropdownCallback;
    /**
     * Dialog Registrator
     *
     * @uml.property name="dialogRegistrar"
     * @uml.associationEnd
     */
    private DialogRegistratorCallback dialogRegistrar;
    /**
     * The suggested address List from this View.
     *
     * @uml.property name="suggestions"
     */
    private ArrayList<Address> suggestions;
    /**
     * Main thread handler.
     *
     * @uml.property name="handler"
     */
    private Handler handler;
    /**
     * The running geocoding task.
     *
     * @uml.property name="geocoderTask"
     * @uml.associationEnd
     */
    private GeocoderTask geocoderTask;
    /**
     * The geocoder timeout timer
     *
     * @uml.property name="geocoderTimer"
     */
    private Timer geocoderTimer;
    /**
     * The flag that informs if the first geocoded address should be selected.
     *
     * @uml.property name="pendingSelection"
     */
    private boolean pendingSelection;

    /**
     * Flag that says if there is a search actve currently.
     */
    private boolean searchActive;

    /**
     * Flag that sys if there is a search pending currently.
     */
    private boolean searchPending;

    /**
     * The default constructor as needed for custom Views.
     *
     * @param context A {@link Context} pointer from the calling activity
     * @param attrs   an {@link AttributeSet} instance used to create this View
     */
    public CustomAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        // The adapter ignores filtering, so the dropdown contents change only through the search
        // callbacks. The Handler binds to the thread that constructs the view.
        super(context, attrs);
        searchContext = context;
        suggestionAdapter = new AddressAdapter(context, android.R.layout.simple_dropdown_item_1line);
        suggestions = new ArrayList<Address>();
        setAdapter(suggestionAdapter);
        handler = new Handler();
    }

    /**
     * Attaches an {@link Activity} to this view in order to use it
     *
     * @param activity An {@link Activity} pointer to the host Activity
     */
    public void attachActivity(final Activity activity) {
        // If the activity does not implement DialogRegistratorCallback, this is only logged. Error
        // dialogs are then shown without being registered.
        hostActivity = activity;
        if (hostActivity instanceof DialogRegistratorCallback) {
            dialogRegistrar = (DialogRegistratorCallback) hostActivity;
        } else {
            Log.e("MySpin:Virtual:Maps", activity.toString() + " must implement DialogRegistratorCallback");
        }
    }

    /**
     * This function will start the search for the given address string
     *
     * @param query The address string that must me geocoded
     */
    private void startSearch(final String query) {
        // Both lists are cleared so results of an earlier query never mix with the new ones.
        // dropdownCallback must already be set, since it is used without a null check.
        suggestionAdapter.clear();
        suggestions.clear();
        dropdownCallback.attachClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {

                // Cancelling from the dropdown clears searchActive. A delayed geocoding runnable
                // that fires later therefore does nothing.
                searchActive = false;
                dropdownCallback.hideDropdown();

                if (searchPending) {
                    searchPending = false;
                }
                if (geocoderTask != null) {
                    geocoderTask.cancel(true);
                    if (geocoderTimer != null) {
                        geocoderTimer.cancel();
                    }
                }
            }
        });
        dropdownCallback.showProgress();
        // removeCallbacksAndMessages drops the delayed geocoding of any earlier query. If the
        // places search answers OK within 7.5 s, searchActive is already false and geocoding is
        // skipped. Any other status still lets geocoding run when the delay expires.
        if (searchGate != null && searchGate.shouldSearch(this, query)) {
            // The places search runs first; geocoding only follows if it has not answered in time.
            searchPending = true;
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchActive) {
                        searchPending = false;
                        geocoderTask = geocodeAddress(query);
                    }

                }
            }, 7500L);
        } else {
            geocoderTask = geocodeAddress(query);
        }
    }

    /**
     * Cancels the running geocoding request, if any.
     */
    private void cancelGeocoding() {
        if (geocoderTimer != null) {
            geocoderTimer.cancel();
        }
        // A task that has already finished is left as it is and keeps its reference.
        if (geocoderTask != null
                && (geocoderTask.getStatus() == AsyncTask.Status.RUNNING || geocoderTask.getStatus() == AsyncTask.Status.PENDING)) {
            geocoderTask.cancel(true);
            geocoderTask = null;
        }
    }

    /**
     * Stops the task, its timeout and any delayed geocoding runnable. searchActive and
     * searchPending keep their values.
     */
    public void cancelPendingSearches() {
        if (handler != null) {
            if (geocoderTask != null) {
                geocoderTask.cancel(true);
                if (geocoderTimer != null) {
                    geocoderTimer.cancel();
                }
            }
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The same cleanup as cancelPendingSearches, so no search callback runs once the view has
        // left the window.
        if (handler != null) {

            if (geocoderTask != null) {
                geocoderTask.cancel(true);
                if (geocoderTimer != null) {
                    geocoderTimer.cancel();
                }
            }

            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * When an address is selected we pass it to the address selected listener.
     *
     * @param address      The object containing the address information.
     */
    private void selectAddress(final Address address) {
        clearFocus();
        // A null address only clears the text; the listener is not called.
        if (address == null) {
            setText("");
        } else {
            if (!pendingSelection) {
                pendingSelection = false;
            }
            dropdownCallback.hideDropdown();
            if (addressSelectedListener != null) {
                addressSelectedListener.onAddressSelected(address, formatAddress(address));
            }
        }
    }

    /**
     * Joins the address lines with ", ", skipping null lines. The last line, and any line
     * containing a newline, get no separator. For example, lines "A", "B", "C" give "A, B, C". An
     * address without lines gives "" because the max index is -1.
     */
    private String formatAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        final int addressSize = address.getMaxAddressLineIndex() + 1;
        for (int i = 0; i < addressSize; i++) {
            if (address.getAddressLine(i) != null) {
                if (i < addressSize - 1 && !address.getAddressLine(i).contains("\n") ) {
                    sb.append(address.getAddressLine(i)).append(", ");
                } else {
                    sb.append(address.getAddressLine(i));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Sets the given callback as this View's selected address listener.
     *
     * @param listener
     * @see {@link OnAddressSelectedListener}
     */
    public void setAddressSelectedListener(final OnAddressSelectedListener listener) {
        addressSelectedListener = listener;
    }

    /**
     * Sets the given callback for search gate evaluation.
     *
     * @param searchGate The search gate to use.
     */
    public void setSearchGate(final SearchGate searchGate) {
        this.searchGate = searchGate;
    }

    /**
     * Sets the callback for this View.
     *
     * @param callback
     * @uml.property name="dropdownCallback"
     */
    public void setDropdownCallback(final DropdownCallback callback) {
        dropdownCallback = callback;
    }

    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event) {
        // Whitespace-only input is cleared, and the empty-text check below then rejects it.
        if (getText().toString().trim().equals("")) {
            setText("");
        }
        // Only the key-down event continues, so the matching key-up cannot start a second search.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (getText().toString().equals("")) {
            return false;
        }
        // While a search is active, further actions are consumed without starting another one.
        if (searchActive) {
            return true;
        }
        // Set before the network check. The error dialog's OK button clears it again when no
        // search is started.
        searchActive = true;

        ConnectivityManager connectionManager = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

        // Any other action id also ends in the no-network dialog.
        if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL)) {
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                startSearch(getText().toString());
            } else {
                showErrorDialog(R.string.no_network);
            }
        } else {
            showErrorDialog(R.string.no_network);
        }
        return true;
    }

    public GeocoderTask geocodeAddress(final String query) {
        // The new task is created before the old one is cancelled. The caller stores the returned
        // task in geocoderTask.
        GeocoderTask geocodeAddressTask = new GeocoderTask(searchContext, this,query);
        cancelGeocoding();
        // After 7.5 s the timer cancels whatever geocoderTask refers to at that moment. This runs
        // on the timer's own thread.
        geocoderTimer = new Timer("GeocoderTimeout");
        geocoderTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                /* This will cancel an AsyncTask. Cancelling an AsyncTask won't imply cancelling any underlying threads. */
                if (geocoderTask != null && geocoderTask.getStatus() != AsyncTask.Status.FINISHED) {
                    geocoderTask.cancel(true);
                }
            }
        }, 7500L);
        geocodeAddressTask.execute();
        return geocodeAddressTask;
    }

    public void showErrorDialog(final int errorMessageId) {
        // Show network error dialog.
        final Dialog dialog = new Dialog(searchContext, R.style.dialog);
        dialog.setContentView(R.layout.error_dialog);
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(getResources()
                .getString(errorMessageId));
        Button btOk = (Button) dialog.findViewById(R.id.dialog_ok_button);
        btOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialogRegistrar != null) {
                    dialogRegistrar.unregisterDialog(dialog);
                }
                searchActive = false;
            }
        });

        if (dialogRegistrar != null) {
            dialogRegistrar.registerDialog(dialog);
        }
        if (hostActivity != null && !hostActivity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onSearchForPlacesFinished(ArrayList<Place> places, String status) {
        // Results only count while the places search is pending and the search is still active.
        // Results arriving after the delayed geocoding has started are dropped.
        if (searchPending && searchActive) {
            searchPending = false;
            if (status.equals("OK")) {
                if (geocoderTask != null) {
                    geocoderTask.cancel(true);
                    if (geocoderTimer != null) {
                        geocoderTimer.cancel();
                    }
                }
                searchActive = false;
                for (Place mPlace : places) {
                    Address address = new Address(Locale.getDefault());
                    address.setLatitude(mPlace.getLocation().getLatitude());
                    address.setLongitude(mPlace.getLocation().getLongitude());
                    int offset = 0;
                    String placeName = mPlace.getPlaceName();
                    if(!mPlace.getAddress().startsWith(placeName)) {
                        address.setAddressLine(offset,mPlace.getPlaceName());
                        ++offset;
                    }
                    address.setAddressLine(offset,mPlace.getAddress());

                    suggestions.add(address);
                }
                // An OK status with no places shows an empty list. The no-results entry is only
                // added on the geocoding path.
                dropdownCallback.showSuggestions(suggestions);
            }
        }
    }

    @Override
    public void onGeocodingFinished(final ArrayList<Address> addresses, final int errorCode) {
        // With pendingSelection set, the first result is selected directly. With no results, the
        // listener gets null and an empty string.
        if (pendingSelection) {
            if (addresses.size() > 0) {
                selectAddress(addresses.get(0));
            } else {
                addressSelectedListener.onAddressSelected(null,"");
            }
        }
        // Results are appended to suggestions, which startSearch cleared for this query.
        if (addresses != null ) {
            suggestions.addAll(addresses);
        }
        // A placeholder address carrying the no-results text keeps the dropdown from being empty.
        if(suggestions.size() == 0) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, getResources().getString(R.string.no_results));
            suggestions.add(address);
        }
        //We have received address results. So we should display them
        if(searchActive) {
            // A search cancelled from the dropdown has already cleared searchActive, so late
            // results are stored but not shown.
            searchActive = false;
            dropdownCallback.showSuggestions(suggestions);
        }
    }

    /**
     * The callback that will construct the view for the specified address
     *
     * @hide
     */
    public static class AddressAdapter extends ArrayAdapter<Address> {
        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            TextView textView = (TextView) super.getView(position, convertView, parent);

            Address current = getItem(position);
            if (current.getAddressLine(1) != null) {
                textView.setText(current.getAddressLine(0));
            } else {
                if (current.getAddressLine(0) != null && current.getAddressLine(1) != null) {
                    textView.setText(current.getAddressLine(0) + ", " + current.getAddressLine(1));
                } else if (current.getAddressLine(0) != null) {
                    textView.setText(current.getAddressLine(0));
                } else {
                    textView.setText(R.string.no_results);
                }
            }
            return textView;
        }

        /**
         * A no-filter filter.
         *
         * @hide
         */
        private final EmptyFilter emptyFilter = new EmptyFilter();

        /**
         * @param context
         * @param textViewResourceId
         * @see {@link ArrayAdapter#ArrayAdapter(Context, int)}
         */
        public AddressAdapter(final Context context, final int textViewResourceId) {
            super(context, textViewResourceId);
        }

        /**
         * AutoCompleteTextView filters on every text change. The empty filter returns no results
         * and publishes nothing, so typing never alters the adapter.
         */
        @Override
        public Filter getFilter() {
            return emptyFilter;
        }

        /**
         * Empty Filter.
         *
         * @hide
         */
        private static class EmptyFilter extends Filter {
            @Override
            protected Filter.FilterResults performFiltering(final CharSequence ignore) {
                return new Filter.FilterResults();
            }

            @Override
            protected void publishResults(final CharSequence ignore, final Filter.FilterResults ignore2) {
            }
        }
    }

    /**
     * An interface to pass the result set back to the host activity.
     *
     */
    public interface OnAddressSelectedListener {
        /**
         * This function will be used by the host {@link Activity} to pass the selected address to.
         *
         * @param address The address object containing the location
         */
        void onAddressSelected(Address address, String addressString);
    }

    /**
     * An interface to show suggestion set in dropdown view
     */
    public interface DropdownCallback {
        /**
         * Attaches a click listener that cancels the running search.
         *
         * @param callback
         */
        Dialog attachClickListener(View.OnClickListener callback);

        /**
         * Show a list of suggested address for the current query
         *
         * @param suggestions The suggested addresses
         */
        void showSuggestions(ArrayList<Address> suggestions);

        /**
         * Hide the dropdown list.
         */
        void hideDropdown();

        /**
         * Show the progress circle while we wait for results.
         */
        void showProgress();
    }

    /**
     * An interface to implement the desired search gate
     */
    public interface SearchGate {
        /**
         * Decides whether a places search is run for the given query.
         *
         * @return true if a places search takes place; geocoding then only follows after a delay.
         */
        boolean shouldSearch(PlacesSearch.SearchForPlacesListener searchForPlacesListener, String query);
    }

}
