package com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.common.BasePageFragment;
import com.bosch.myspin.disconnected.launcher.common.MainPageHeaderView;
import com.bosch.myspin.disconnected.launcher.mainmenu.vehiclefinder.notification.VehicleNotifier;
import com.bosch.myspin.keyboardlib.ContentListener;
import com.bosch.myspin.keyboardlib.DialogCreator;
import com.bosch.myspin.serversdk.MySpinServerSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Calendar;

/**
 * Main fragment of the vehicle finder page.
 * <p>
 *    It shows the address of the last saved vehicle position (if available) and a map centered around it,
 *    it is possible to set a new vehicle position by tapping on the map
 * </p>
 */
public class VehicleFinderFragment extends BasePageFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener, ContentListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        GoogleMap.OnMapClickListener, OnMapReadyCallback {

    /** Action of the vehicle finder page. */
    private static final String MYSPIN_VEHICLE_FINDER_ACTION = "com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER";

    /** Permission request code for camera permission. */
    private static final int PERMISSIONS_CAMERA = 100;

    /** Request code for taking a picture of the parking spot. */
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 48879;

    /** Tag for debug logging. */
    private static final String TAG = "MySpin:VehicleFragment";

    /** Key for the address saved in the bundle. */
    private static final String ADDRESS_KEY = "com.bosch.myspin.ADDRESS_KEY";
    /** Key for the latitude saved in the bundle. */
    private static final String LOCATION_LAT_KEY = "com.bosch.myspin.LOCATION_LAT_KEY";
    /** Key for the longitude saved in the bundle. */
    private static final String LOCATION_LON_KEY = "com.bosch.myspin.LOCATION_LON_KEY";
    /** Key for the time of the last position info saved in the bundle. */
    private static final String TIME_KEY = "com.bosch.myspin.TIME_KEY";

    /** Location of the original vehicle. */
    private Location vehicleLocation = new Location("vehicleLocation");
    /** Current location of the device. */
    private Location currentLocation;
    /** Address of the original vehicle location. */
    private String address;
    /** Google map to show the position of the vehicle. */
    private GoogleMap googleMap;
    /** Map view used to show the map in the main page. */
    private MapView mapView;
    /** Marker of the vehicle location on the map. */
    private Marker vehicleMarker;
    /** Handler for the google location services. */
    private GoogleApiClient googleApiClient;
    /** Location request used to interact with location handler. */
    private LocationRequest locationRequest;
    /** Flag to indicate if an update of the current view is needed. */
    private boolean needsCameraUpdate;
    /** Storage for the current and former vehicle location. */
    private AppPreferences vehicleStorage;
    /** Info view to show the data of the parking spot and the buttons. */
    private VehicleFinderInfoView infoView;
    /** Dialog currently shown to the user. */
    private DialogCreator permissionDialog;

    /** Button to start navigation to last place. */
    private TextView navigationButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.vehicle_finder_page, container, false);

        MainPageHeaderView headerView = (MainPageHeaderView) fragmentView.findViewById(R.id.headerView);
        headerView.setListener(listener);

        infoView = (VehicleFinderInfoView) fragmentView.findViewById(R.id.vehicleFinderInfoView);
        infoView.setMapTouchListener(this);

        navigationButton = (TextView) fragmentView.findViewById(R.id.navigationButton);
        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNavigation();
            }
        });
        fragmentView.findViewById(R.id.setPositionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNewPosition(currentLocation);
            }
        });

        // MapView
        mapView = (MapView) fragmentView.findViewById(R.id.mapView);
        // restoreState calls updateInfoView, which touches infoView and navigationButton and may
        // read vehicleStorage. The lookups above and onAttach must therefore have happened first.
        restoreState(savedInstanceState);
        setupInfoViewListeners();

        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        return fragmentView;
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Reports false when detached or when no LocationManager is available.
     */
    private boolean isGpsEnabled() {
        boolean isGpsAvailable = false;
        if (getActivity() != null) {
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            isGpsAvailable = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return isGpsAvailable;
    }

    /**
     * Shows a dialog if location permission is not available.
     * @return {@code true} if location permission is available, {@code false} otherwise
     */
    private boolean hasLocationPermission() {
        boolean hasLocationPermission = false;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            hasLocationPermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        // Besides returning false, this stores a new dialog in permissionDialog, which onResume
        // uses to skip the GPS check. The dialog cannot be cancelled, and its cancel button closes
        // the whole page.
        if (!hasLocationPermission) {
            permissionDialog = new DialogCreator(getActivity(), true,
                    R.string.locationPermissionTitle,
                    R.string.locationPermissionMessage, R.string.openSettingsButton,
                    R.string.cancelButton);
            View.OnClickListener positiveButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // ACTION_APPLICATION_DETAILS_SETTINGS expects a package: URI naming this app.
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            };
            View.OnClickListener negativeButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                    }
                    listener.onNavigateUp();
                }
            };
            permissionDialog.setButtonListeners(positiveButtonListener, negativeButtonListener);
            permissionDialog.setCancelable(false);
        }
        return hasLocationPermission;
    }

    /**
     * Like hasLocationPermission, this creates a dialog when GPS is off and stores it in
     * permissionDialog. Cancelling here keeps the page open; the other button opens the system
     * location settings.
     */
    @SuppressWarnings("ConstantConditions")
    private boolean checkGpsEnabled() {
        boolean isEnabled = isGpsEnabled();
        if (!isEnabled) {
            permissionDialog = new DialogCreator(getActivity(), true, R.string.gpsDisabledTitle,
                    R.string.gpsDisabledMessage, R.string.openSettingsButton,
                    R.string.cancelButton);
            View.OnClickListener positiveButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            };
            View.OnClickListener negativeButtonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                    }
                }
            };
            permissionDialog.setButtonListeners(positiveButtonListener, negativeButtonListener);
            permissionDialog.setCancelable(false);
        }
        return isEnabled;
    }

    /**
     * The GPS check and its dialog only happen once permission is granted, so one call creates at
     * most one dialog.
     */
    private boolean checkLocationRequirements() {
        boolean locationRequirementsFulfilled;
        boolean hasLocationPermission = hasLocationPermission();
        if (hasLocationPermission) {
            locationRequirementsFulfilled = checkGpsEnabled();
        } else {
            locationRequirementsFulfilled = false;
        }
        return hasLocationPermission && locationRequirementsFulfilled;
    }

    /**
     * Sets the click listeners of the info view panels.
     */
    private void setupInfoViewListeners() {
        infoView.setDetailsListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direction 1 means downwards. The first tap scrolls the panel fully open; a tap
                // when it can scroll no further opens the photo.
                if (infoView.canScrollVertically(1)) {
                    infoView.smoothScrollTo(0, infoView.getHeight());
                } else {
                    takePhoto();
                }
            }
        });

        infoView.setHeaderListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pass click on panel title to notes
                takeNotes();
            }
        });
        infoView.setActionListener(photoClickListener);
    }

    /**
     * Moves the camera so that the vehicle marker and the current location are both visible.
     * @param currentLocation The current location.
     */
    private void navigateToVehicle(Location currentLocation) {
        // Requires vehicleMarker to exist. Both the vehicle and the given position end up inside
        // the bounds.
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        bounds.include(vehicleMarker.getPosition());
        bounds.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));

        CameraUpdate bounce = CameraUpdateFactory.newLatLngBounds(bounds.build(), 0);
        googleMap.animateCamera(bounce);
    }

    /**
     * Sets up a {@link GoogleApiClient} which is used to get updated position information.
     */
    synchronized private void startLocationClient(Context context) {
        // Each call replaces any previous client reference with a new client that reports back to
        // this fragment.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    synchronized private void stopLocationClient() {
        // Updates are removed before the reference is cleared, because removeLocationUpdates needs
        // the client. Callers check that a client exists first.
        removeLocationUpdates();
        googleApiClient.disconnect();
        googleApiClient = null;
    }

    /**
     * Create the location request to be used.
     */
    private void createLocationRequest() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(100L);
        locationRequest.setFastestInterval(50L);
        locationRequest.setPriority(100);
    }

    /**
     * Restore the location and address if available.
     */
    private void restoreState(Bundle savedInstanceState) {
        // Vehicle fields are only restored when the latitude key was saved, but the info view is
        // refreshed for any saved bundle. onSaveInstanceState always writes the key, so a restored
        // address may be null.
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains(LOCATION_LAT_KEY)) {
               address = savedInstanceState.getString(ADDRESS_KEY);
               vehicleLocation.setLatitude(savedInstanceState.getFloat(LOCATION_LAT_KEY));
               vehicleLocation.setLongitude(savedInstanceState.getFloat(LOCATION_LON_KEY));
                vehicleLocation.setTime(savedInstanceState.getLong(TIME_KEY));
            }
            updateInfoView();
        }
    }

    private void disableNavigation() {
        navigationButton.setEnabled(false);
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.disabledAlpha, outValue, true);
        final float alpha = outValue.getFloat();
        navigationButton.setAlpha(alpha);
    }

    /**
     * Needs vehicleStorage from onAttach, and shows the stored notes in the info view.
     */
    private void enableNavigation() {
        navigationButton.setEnabled(true);
        navigationButton.setAlpha(1.0f);

        // Fill the view with the data
        infoView.setLocation(address, vehicleLocation);
        infoView.setAddress(vehicleStorage.getVehicleFinderNotes());
        infoView.updateDistance(currentLocation);
        updateCamera();
    }

    /**
     * Update the info view depending on the system state. If the background page is shown, hide panels.
     * Disable connection details if no address is available.
     */
    private void updateInfoView() {

        // The panel stays hidden and navigation stays disabled while a MySpin connection is active
        // or no vehicle position is stored.
        if (MySpinServerSdk.getInstance().isConnected() || address == null) {
            infoView.setPanelVisible(false);
            disableNavigation();
        } else {
            infoView.setPanelVisible(true);
            enableNavigation();
            infoView.setFooterListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateCamera();
                }
            });
        }
    }

    @SuppressWarnings("MissingPermission")
    private void requestLocationUpdates() {
        FragmentActivity activity = getActivity();
        if (activity != null && ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
        }
    }

    private void removeLocationUpdates() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    /**
     * Stores the address and location of the vehicle in the {@link AppPreferences} while this
     * fragment is not listening to preference changes.
     *
     * @param shouldRemoveNotes flag indicating, whether vehicle notes preference should be removed
     */
    private void saveVehicleLocation(boolean shouldRemoveNotes) {
        // stop the listener here, to not save the changes made below
        vehicleStorage.unregisterListener(this);

        // Coordinates are narrowed to float. A latitude near 48 degrees then keeps a step of about
        // 4e-6 degrees, roughly 0.4 m.
        vehicleStorage.setVehicleFinderLastLocationAddress(address);
        vehicleStorage.setVehicleFinderLastLocationLatitude((float) vehicleLocation.getLatitude());
        vehicleStorage.setVehicleFinderLastLocationLongitude((float) vehicleLocation.getLongitude());
        vehicleStorage.setVehicleFinderLastRegisteredTime(vehicleLocation.getTime());
        if (shouldRemoveNotes) {
            vehicleStorage.setVehicleFinderPositionHasPicture(false);
            vehicleStorage.setVehicleFinderNotes((String) null);
        }
        // register listener again to receive preference changes
        vehicleStorage.registerListener(this);
    }

    private void loadVehicleLocation() {
        address = vehicleStorage.getVehicleFinderLastLocationAddress();
        vehicleLocation.setLatitude(vehicleStorage.getVehicleFinderLastLocationLatitude());
        vehicleLocation.setLongitude(vehicleStorage.getVehicleFinderLastLocationLongitude());
        vehicleLocation.setTime(vehicleStorage.getVehicleFinderLastRegisteredTime());
    }

    private void takeNotes() {
        Log.i(TAG, "Take mNotes regarding the parking spot!");
        Fragment fragment = new VehicleNotesFragment();
        ((VehicleNotesFragment) fragment).setListener(listener);
        listener.showFragment(fragment, true);
        // Makes the next location update move the camera once the page is shown again.
        needsCameraUpdate = true;
    }

    private void takePhoto() {
        Log.i(TAG, "Show photo of the parking spot!");
        FragmentActivity activity  = getActivity();
        if (activity != null) {
            startActivity(VehicleUtil.createViewIntent(activity));
            needsCameraUpdate = true;
        } else {
            needsCameraUpdate = false;
        }
    }

    private void startNavigation() {
        Log.i(TAG, "Start navigation!");
        // The route target is the stored address text, not the coordinates; mode=w asks for
        // walking directions.
        Uri uri = Uri.parse("google.navigation:q=" + address + "&mode=w");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Create a dialog with options to update marker or vehicle position.
     * @param location The new location of the vehicle.
     */
    private void setNewPosition(final Location location) {
        Log.i(TAG, "Set new position!");
        // Stops here when permission is missing or GPS is off, after the matching dialog has been
        // created, and while no device location has been received.
        boolean locationRequirementsFulfilled = checkLocationRequirements();
        if (locationRequirementsFulfilled && location != null) {
            // With a saved position the marker moves at once as a preview. Confirming saves it;
            // cancelling puts the marker back on the saved vehicle location. Without a saved
            // position the new one is saved directly.
            if (address != null) {
                final DialogCreator dialog = new DialogCreator(getActivity(), true,
                        R.string.newPositionTitle,
                        R.string.newPositionMessage,
                        R.string.newPositionConfirmButton,
                        R.string.newPositionCancelButton);

                View.OnClickListener positiveButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        updateVehicle(location);
                    }
                };
                View.OnClickListener negativeButtonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        updateMarker(vehicleLocation);
                    }
                };
                dialog.setButtonListeners(positiveButtonListener, negativeButtonListener);
                updateMarker(location);
            } else {
                updateVehicle(location);
                updateMarker(location);
            }
        }
    }

    /**
     * Nothing is saved until at least one device location has been received, even when a map tap
     * supplied the position.
     */
    private void updateVehicle(Location location) {
        if (currentLocation != null) {
            saveLocation(location);
            updateInfoView();
        }
    }

    /**
     * Saves a new vehicle location.
     * <p>
     * The geo-coordinates of the position are saved as {@link VehicleFinderFragment#vehicleLocation} and the
     * current time is set to the {@link VehicleFinderFragment#vehicleLocation}.
     * The address of the new location is looked up and also saved to the
     * {@link VehicleFinderFragment#address}.
     * </p>
     *
     * @param location new location of the vehicle
     */

    private void saveLocation(Location location) {
        // vehicleLocation now shares the caller's object, and setTime below changes that object
        // too. From the set-position button this object is currentLocation itself.
        vehicleLocation = location;
        vehicleLocation.setTime(Calendar.getInstance().getTime().getTime());
        String geocodedAddress = VehicleUtil.getAddressFromLocation(vehicleLocation, getContext());
        // The unknown-address text is the fallback, so address is never null after a save.
        // updateInfoView will then show the panel unless a MySpin connection is active.
        address = getString(R.string.unknownAddress);
        if (geocodedAddress != null) {
            address = geocodedAddress;
        }
        saveVehicleLocation(true);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString(ADDRESS_KEY, address);
        bundle.putFloat(LOCATION_LAT_KEY, (float) vehicleLocation.getLatitude());
        bundle.putFloat(LOCATION_LON_KEY, (float) vehicleLocation.getLongitude());
        bundle.putLong(TIME_KEY, vehicleLocation.getTime());
        if (mapView != null) {
            mapView.onSaveInstanceState(bundle);
        }
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        vehicleStorage = AppPreferences.getInstance(context);
        vehicleStorage.registerListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        vehicleStorage.unregisterListener(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
        mapView.onStart();
    }

    /**
     * Order matters here. hasLocationPermission() may already create the permission dialog, and
     * loadVehicleLocation() must run before the address check. Together they make sure the GPS
     * dialog is only built when no address is stored and no permission dialog exists. A location
     * client is built on a resume that has permission and GPS but no client yet.
     */
    @SuppressWarnings("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        boolean hasLocationPermission = hasLocationPermission();
        mapView.onResume();
        loadVehicleLocation();

        // Only check gps availability if there is no address and no dialog showing.
        if (address == null && permissionDialog == null) {
            //noinspection ConstantConditions
            checkGpsEnabled();
        }

        // start the location service if it is currently disabled
        if (hasLocationPermission && isGpsEnabled()) {
            // A client kept from before (reconnected in onStart) is reused, not replaced.
            if (googleApiClient == null) {
                startLocationClient(getContext());
            }
            if (googleApiClient != null) {
                googleApiClient.connect();
                requestLocationUpdates();
            }
        }
        needsCameraUpdate = true;

        // Enable the photo action only if the camera permission is granted.
        Activity activity = getActivity();
        // getActivity() is assumed non-null while the fragment is resumed.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // set the listener for actions in case that the permission has changed
            infoView.setActionListener(photoClickListener);
        } else {
            infoView.setActionListener(null);
        }

        updateInfoView();

        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        activity.registerReceiver(locationReceiver, filter);

        // Each extra is removed once handled, so a later resume of the same activity does not
        // repeat it. Notes take precedence over the picture.
        Intent intent = activity.getIntent();
        if (intent.getExtras() != null && intent.getExtras().getBoolean("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER_TAKE_NOTES")) {
            intent.removeExtra("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER_TAKE_NOTES");
            takeNotes();
        } else if (intent.getExtras() != null
                && intent.getExtras().getBoolean("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER_TAKE_PICTURE")) {
            intent.removeExtra("com.bosch.myspin.launcherapp.LAUNCHER_VEHICLE_FINDER_TAKE_PICTURE");
            startActivityForResult(VehicleUtil.createCameraIntent(activity), REQUEST_CODE_IMAGE_CAPTURE);
        }
    }

    @SuppressWarnings("MissingPermission")
    @Override
    public void onPause() {
        super.onPause();
        // This must pair with the registerReceiver call in onResume, since unregistering a
        // receiver that is not registered throws.
        getActivity().unregisterReceiver(locationReceiver);
        mapView.onPause();

        // Dialogs are dropped on pause; onResume runs the checks again and may build new ones.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }

        // Won't stop the client, only unsubscribe listener from getting updates
        if (googleApiClient != null && googleApiClient.isConnected()) {
            removeLocationUpdates();
        }

        // keep the vehicle location variables in the preference file
        saveVehicleLocation(false);
    }

    @Override
    public void onStop() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only the camera request code is handled. An empty grantResults array, as from a
        // cancelled request, changes nothing.
        switch (requestCode) {
            case PERMISSIONS_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // set the listener for the actions, so the camera intent will get started
                    // as soon as the user clicks on the action. The camera permission will be
                    // checked, as soon as the action gets started.
                    infoView.setActionListener(photoClickListener);
                }
        }
    }

    /**
     * Map-ready callback. The map is only usable from here on, and updateMarker and updateCamera
     * need it.
     */
    @SuppressWarnings("MissingPermission")
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setOnMapClickListener(this);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);

        infoView.setMap(this.googleMap, mapView);

        FragmentActivity activity = getActivity();
        if (activity != null && ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && isGpsEnabled()) {
            this.googleMap.setMyLocationEnabled(true);
        }
        // Dropping the old reference makes updateMarker create a new marker on this map.
        if (vehicleMarker != null) {
            vehicleMarker.remove();
            vehicleMarker = null;
        }

        if (address != null) {
            updateMarker(vehicleLocation);
            updateCamera();
        }
    }

    /**
     * Moves the camera to the vehicle marker with a zoom level fitting the distance to the current
     * location. If this is not possible yet, a camera update is requested for later.
     */
    private void updateCamera() {
        // The distance is tripled before conversion and the zoom is capped at 15. Missing data
        // only sets needsCameraUpdate, so the next location update retries.
        if (currentLocation != null && vehicleMarker != null && infoView != null) {
            final float distance = infoView.updateDistance(currentLocation);

            // Calculate Z value by the current location (currentLocation) in meter and the target
            // location (vehicle marker).
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(vehicleMarker.getPosition())
                    .zoom(Math.min(15, VehicleUtil.getZoomLevel(distance * 3)))
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            needsCameraUpdate = true;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (checkLocationRequirements()) {
            final Location selectedLocation = new Location(vehicleLocation);
            // Coordinates are rounded to float here, the same precision the preferences keep. The
            // copy keeps the provider of vehicleLocation, and saveLocation sets the time.
            selectedLocation.setLatitude((float) latLng.latitude);
            selectedLocation.setLongitude((float) latLng.longitude);
            setNewPosition(selectedLocation);
        }
    }

    /**
     * When connected or without an address, only the device position is used. Otherwise the
     * vehicle marker is placed and, while the fragment is visible, navigateToVehicle frames both
     * positions. The map is only touched once onMapReady has delivered it.
     */
    @Override
    @SuppressWarnings("MissingPermission")
    public void onConnected(@SuppressWarnings("UnusedParameters") Bundle bundle) {
        FragmentActivity activity = getActivity();
        if (activity != null && ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && googleApiClient != null && googleApiClient.isConnected()) {
            requestLocationUpdates();
            if (MySpinServerSdk.getInstance().isConnected() || address == null) {
                currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                if (currentLocation != null && googleMap != null) {
                    LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    Point screenPoint = googleMap.getProjection().toScreenLocation(latLng);
                    screenPoint.set(screenPoint.x, screenPoint.y);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(googleMap.getProjection()
                                    .fromScreenLocation(screenPoint), 15.0F)
                    );
                }
            } else if (googleMap != null) {
                // Without a map yet, onMapReady places the marker and updateCamera frames it.
                updateMarker(vehicleLocation);
                currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (currentLocation != null && isVisible()) {
                    navigateToVehicle(currentLocation);
                }
            }
        }
    }

    /**
     * Builds the marker only once, from a drawable looked up by name and scaled to 80 %. A 50 x 61
     * px image becomes 40 x 48 px, with fractions truncated. Later calls only move it, and
     * googleMap must be ready on the first call.
     */
    private void updateMarker(Location location) {
        if (vehicleMarker == null && getActivity() != null) {
            final Bitmap origBitmap =
                    BitmapFactory.decodeResource(getResources(), getResources()
                            .getIdentifier("launcher_disc_finder_vehicleposition",
                                    "drawable", getActivity().getPackageName()));
            final Bitmap scaledMarkerBitmap = Bitmap.createScaledBitmap(origBitmap,
                        (int) (origBitmap.getWidth() * 0.8), (int) (origBitmap.getHeight() * 0.8), false);
            final MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(location.getLatitude(),
                            location.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromBitmap(scaledMarkerBitmap));

            vehicleMarker = googleMap.addMarker(markerOptions);

        } else {
            vehicleMarker.setPosition(new LatLng(location.getLatitude(),
                    location.getLongitude()));
        }
    }

    /**
     * Updates the current location. With a saved vehicle position the camera or the distance is
     * updated, otherwise the camera is centered on the current location once the map is ready.
     *
     * @param location new location of the device
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        if (!MySpinServerSdk.getInstance().isConnected() && address != null) {
            if (googleApiClient != null) {
                currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                FragmentActivity activity = getActivity();
                if (activity != null && ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && isGpsEnabled() && googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                }
                // needsCameraUpdate makes the camera move once. Later updates only refresh the
                // distance and leave the camera unchanged.
                if (needsCameraUpdate) {
                    updateCamera();
                    needsCameraUpdate = false;
                } else {
                    infoView.updateDistance(currentLocation);
                }
            }
        } else if (googleMap != null) {
            FragmentActivity activity = getActivity();
            if (activity != null && ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

            // Unlike the branch above, this runs on every update, independent of
            // needsCameraUpdate.
            Point screenPos = googleMap.getProjection()
                    .toScreenLocation(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            screenPos.set(screenPos.x, screenPos.y);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    googleMap.getProjection().fromScreenLocation(screenPos), 15.0F));
        }
    }

    public void loadContent(ContentListener.Callback callback, Context context) {
        // There is no content to load in this implementation.
    }

    public void unload() {
        // There is no content to clear in this implementation.
    }

    public String getAction() {
        return MYSPIN_VEHICLE_FINDER_ACTION;
    }

    @Override
    public Fragment createFragment(Context context) {
        // Returns this same instance on every call, so the page always reuses one fragment.
        return this;
    }

    @Override
    public Intent createIntent(Context context) {
        return null;
    }

    @Override
    public int getOrder() {
        return 47806;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.vehicleFinderTitle);
    }

    @Override
    public boolean hasBadge(Context context) {
        return false;
    }

    @Override
    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, R.drawable.vehicle_finder_icon);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        loadVehicleLocation();
        updateCamera();
        if (infoView != null) {
            infoView.setAddress(vehicleStorage.getVehicleFinderNotes());
            infoView.setPanelVisible(true);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches on the info view are passed on to the map, so the map can be dragged through the
        // panel. Lifting the finger scrolls the panel back to the top.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            infoView.smoothScrollTo(0, 0);
        }
        boolean isForwarded = false;
        if (mapView != null) {
            isForwarded = mapView.dispatchTouchEvent(event);
        }
        return isForwarded;
    }

    /**
     * Starts the camera to take a picture of the parking spot if the camera permission is granted.
     */
    final private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Without camera permission the tap does nothing; the permission is not requested
                // here.
                if (ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(VehicleUtil.createCameraIntent(activity),
                            REQUEST_CODE_IMAGE_CAPTURE);
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picture flag and notification only follow RESULT_OK, but the picture URI permission
        // is revoked for every result.
        if (requestCode == REQUEST_CODE_IMAGE_CAPTURE) {
            Context context = getContext();
            if (context != null) {
                if (resultCode == Activity.RESULT_OK) {
                    vehicleStorage.setVehicleFinderPositionHasPicture(true);
                    VehicleNotifier.sendNotification(context, true);
                }
                VehicleUtil.revokePictureUriPermission(context);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // ignore
    }

    @Override
    public void onConnectionSuspended(@SuppressWarnings("UnusedParameters") int i) {
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Reacts to every location provider change while the page is resumed. Any open dialog is
     * dismissed first. With permission, GPS and no client, a new client is built; without
     * permission or GPS an existing client is stopped and the reference set to null.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @SuppressWarnings("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }

            final int locationFinePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            boolean hasLocationPermission = locationFinePermission == PackageManager.PERMISSION_GRANTED;
            if (hasLocationPermission && isGpsEnabled() && googleApiClient == null) {
                startLocationClient(context);
                googleApiClient.connect();
            } else if (!(hasLocationPermission && isGpsEnabled()) && googleApiClient != null) {
                stopLocationClient();
            }
        }
    };

}
