package com.bosch.myspin.launcherapp.virtualapps.maps;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.Coordinate;
import unnamed.DialogCallbacks;
import unnamed.ResourceUtils;

/**
 * Activity class, which prepares the layout for the maps app.
 * Initially it checks for the permission to get the access for Location.
 **/
public class MapsMainAct extends BaseActivity implements MapsCallbacks, DialogCallbacks {
    /** 
     * Current fragment instance, for keeping the track of fragments.
     */
    private Fragment currentFragment; 
    /** 
     * Map fragment instance.
     */ 
    private MapViewFragment mapFragment;
    /** Selected transport mode. */
    private static int selectedMode;
    /** Broadcast receiver which receives a broadcast when user selects URL address in HMI. */
    private final BroadcastReceiver openUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing extra gives null here, so no dialog is shown for it.
            final CharSequence urlString = intent.getCharSequenceExtra(
                    "com.bosch.myspin.OPEN_GOOGLE_URL_EXTRA");
            String addressText = urlString != null ? urlString.toString() : null;
            // Null, empty or whitespace-only text opens no dialog.
            if (addressText != null && !addressText.trim().contentEquals("")) {
                final Dialog dialog = new Dialog(context, R.style.UrlDialog);
                dialog.setContentView(R.layout.url_dialog);
                // Confirm button in the dialog
                final Button ok = (Button) dialog.findViewById(R.id.ok_button);
                final TextView value = (TextView) dialog.findViewById(R.id.url_text);
                value.setText(addressText);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (dialog != null) {
                            MapsMainAct.this.removeDialog(dialog);
                            dialog.cancel();
                        }
                    }
                });
                // The dialog is added to the activity's tracked dialogs, and the confirm button
                // removes it again before cancelling.
                registerDialog(dialog);
                dialog.show();
            }
        }
    };
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without fine location permission, only the permission_missing layout is set and no map
        // fragment is created, so mapFragment stays null.
        if (permissionGranted) {
            setContentView(R.layout.activity_maps);
            final boolean showUserLocation = shouldShowUserLocation();
            // selectedMode is static and outlives this activity instance, so the last chosen mode
            // carries over unless the user location is shown, which resets it to 0.
            if (showUserLocation) {
                selectedMode = 0;
            }
            mapFragment = MapViewFragment.newInstance(showUserLocation, selectedMode);
            showFragment(mapFragment);
            
        } else {
            // If the permission is not granted for accessing Location, dislay this layout
            setContentView(R.layout.permission_missing);
        }
    }

    /**
     * Handle the new coming intent.
     * @param intent
     *            new intent
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one instead of the
        // launch intent.
        setIntent(intent);
    }

    /**
     * Registers the broadcast receiver for URL selections from the HMI.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only with permission; onPause checks the same flag so that
        // registration and unregistration stay paired.
        if (permissionGranted) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.bosch.myspin.OPEN_GOOGLE_URL_ACTION");
            registerReceiver(openUrlReceiver, filter);
        }
    }

    /**
     * Dismisses open dialogs and unregisters the broadcast receiver for URL selections.
     */
    @Override
    public void onPause() {
        // Mirrors the condition in onResume, because unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (permissionGranted) {
            dismissDialogs();
            unregisterReceiver(openUrlReceiver);
        }
        super.onPause();
    }
    
    /**
     * Shows a fragment.
     * @param f the fragment to be shown.
     */
    private void showFragment(final Fragment f) {
        // Showing the fragment that is already current does nothing, so the same instance is never
        // added twice.
        if (f != currentFragment) {
            FragmentManager fm = getFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            /*
             * Non map fragments are removed, so that a new instance is added
             * every time such a fragment is displayed.
             */
            if (currentFragment != null) {
                if (currentFragment instanceof MapViewFragment) {
                    /*
                     * Hide instance of MapViewFragment, so that views will not be destroyed.
                     */
                    ft.hide(currentFragment);
                } else {
                    ft.remove(currentFragment);
                }
            }
            currentFragment = f;
            // Only the map fragment is ever hidden, so a hidden fragment is still attached and
            // just shown again; any other fragment is added to fragment_container.
            if (f.isHidden()) {
                ft.show(currentFragment).commit();
            } else {
            ft.add(R.id.fragment_container, f).commit();
            }
        }
    }
    
    @Override
    protected void checkPermissions() {
        permissionGranted = ResourceUtils.checkPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Adds an selected address to the history.
     * @param addressToAdd address to add.
     */
    private void saveToHistory(final Address addressToAdd) {        
        final LinkedHashMap<String, Coordinate> addressMap =
                HistoryStore.load(this, "maps_history.cache");
        final String addStr  = HistoryStore.formatAddress(addressToAdd, false); //formatted address to add.
        // An address that is already in history is not re-added, so its position stays unchanged.
        if (!addressMap.containsKey(addStr)) {
            String addressName = "";
            if (addressToAdd.getAddressLine(0) != null) {
                addressName = addressToAdd.getAddressLine(0);
            }
            // The current location entry is never saved to history.
            if (!addressName.equals(getResources().getString(
                    R.string.current_location))) {
                // The new entry goes in first and the old entries follow, so history is ordered
                // newest first, e.g. old {B, C} plus A gives {A, B, C}.
                final LinkedHashMap<String, Coordinate> linkedMap = new LinkedHashMap<>();
                linkedMap.put(addStr, new Coordinate(addressToAdd.getLatitude(),
                        addressToAdd.getLongitude()));
                linkedMap.putAll(addressMap);
                HistoryStore.save(this, linkedMap, "maps_history.cache");
            }
        }
    }

    @Override
    public LinkedHashMap<String, Coordinate> getHistory() {
        return HistoryStore.load(this, "maps_history.cache");      
    }
    
    @Override
    public void showMap() {
        // The transport mode is pushed to the map only when returning from the search results
        // screen.
        if (currentFragment instanceof SearchResultsFragment) {
            mapFragment.setTransportMode(selectedMode);
        }
        showFragment(mapFragment);
    }

    @Override
    public void clearHistory() {
        HistoryStore.clear(this, "maps_history.cache");
    }

    /**
     * Navigates to the map fragment and show the route.
     * @param address destination address.
     * @param fromHistory tells whether the user has drawn route, from history.
     */
    @Override
    public void onAddressSelected(final Address address, final boolean fromHistory) {
        // Addresses picked from history are not saved again.
        if (!fromHistory) {
            saveToHistory(address);
        }
        final String destinationAddress = HistoryStore.formatAddress(address, false);
        mapFragment.showRoute(address, destinationAddress);
        showFragment(mapFragment);
    }
    /**
     * Search is triggered and search results are shown in MapsMainAct.
     * @param mListener callback for address selection.
     * @param address address which needs to be searched.
     * @param addressType tells the type of address to be searched.
     */
    @Override
    public void searchAddress(final CustomAutoCompleteTextView.OnAddressSelectedListener
    			mListener, final String address, final CustomAutoCompleteTextView.AddressType addressType) {
    	showFragment(SearchTask.newInstance(mListener, address, addressType));
    }

    @Override
    public void showHistory() {
        final LinkedHashMap<String, Coordinate> addressMap = getHistory();
        final ArrayList<String> addressKeys = new ArrayList<>(addressMap.keySet());
        final ArrayList<Address> addressList = new ArrayList<>();
        // Each key becomes an Address holding the formatted string as line 0 and the stored
        // coordinate, in the map's insertion order, newest first.
        for (String address : addressKeys) {
            final Address historyAddress = new Address(Locale.getDefault());
            historyAddress.setAddressLine(0, address);
            historyAddress.setLatitude(addressMap.get(address).getLatitude());
            historyAddress.setLongitude(addressMap.get(address).getLongitude());
            addressList.add(historyAddress);
        }
        showFragment(RouteListFragment.newInstance(addressList));
    }

    /**
     * Shows the search results fragment for the selected transport mode.
     */
    @Override
    public void showSearchResults() {
        showFragment(SearchResultsFragment.newInstance(this, selectedMode));
    }

    /**
     * Calculate route, based on the selected transport mode.
     * @param transportMode selected mode of transport.
     */
    @Override
    public void onTransportModeSelected(final int transportMode) {
        // Stored in the static field, so the mode also applies to a later onCreate unless showing
        // the user location resets it.
        selectedMode = transportMode;
        if (currentFragment instanceof SearchResultsFragment) {
            mapFragment.setTransportMode(selectedMode);
        }
        showFragment(mapFragment);
    }

    @Override
    public void registerDialog(final DialogInterface dialog) {
        super.addDialog(dialog);
    }

    @Override
    public void unregisterDialog(final DialogInterface dialog) {
        // Null dialogs are ignored.
        if (dialog != null) {
            super.removeDialog(dialog);
        }
    }

    @Override
    public void dismissAllDialogs() {
        super.dismissDialogs();
    }


    @Override
    public void onModeChanged(final String mode) {
        // mapFragment is null when the permission was missing in onCreate.
        if (mapFragment != null) {
            mapFragment.updateMode(mode);
        }
    }
}
