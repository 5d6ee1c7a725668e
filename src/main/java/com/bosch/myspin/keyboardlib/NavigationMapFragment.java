/*
 * Shows a map view with zoom, follow, recenter, search and map-type buttons, and draws a route
 * from the device location to a destination. The map loads asynchronously: onMapLoadedListener
 * stores the map wrapper and registers the drag, camera and location listeners, then either
 * handles the launching navigation intent or centers on the device. A destination can come from
 * that intent, from a geocoder result or from showAddress; showRoute needs a known location and
 * otherwise parks the destination until onLocationChanged supplies one. Zoom requests from touch,
 * click and controller keys share zoomLevel and pendingCameraMoves, and updateZoomFocus rewires
 * the focus links and button alpha at the zoom limits. Focus is saved in lastFocusedView and
 * restored when route mode hides and shows the buttons.
 */
package com.bosch.myspin.keyboardlib;

import com.bosch.myspin.launcherapp.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bosch.myspin.connectedcommon.scroll.adapter.ItemClickListener;
import com.bosch.myspin.serversdk.focuscontrol.MySpinFocusControlEvent;
import com.bosch.myspin.virtualapps.common.ui.PressableCheckableTintableImageView;
import com.bosch.myspin.virtualapps.maps.MapsCallbacks;
import com.bosch.myspin.virtualapps.maps.NavigationExtras;

import java.util.ArrayList;
import java.util.List;

/**
 * The main fragment of the application. Contains layout for map and buttons to zoom, center on current location,
 * follow and search.
 */
public class NavigationMapFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, FocusEventHandler,
        MapWrapper.OnMapDragListener, MapWrapper.OnCameraChangeListener, MapWrapper.OnLocationChangedListener,
        MapView2.MapLoadedListener, MapView2.UrlLoadedListener, MapActionListener, GeocoderCallback {

    /**
     * Button that had focus when saveFocusState last found one; restoreFocus requests focus on it,
     * falls back to the search button when it is null, and clears it when focus is not to be
     * gained.
     */
    protected View lastFocusedView;
    /**
     * Created in onCreateView; its loaded and URL listeners are set only between onResume and
     * onPause.
     */
    private MapView2 mapView;
    /**
     * Set only when the attached context implements MapsCallbacks; the search and map-type clicks
     * use it to show their fragments.
     */
    private MapsCallbacks callback;
    /**
     * Null until onMapLoadedListener runs; zoomIn, zoomOut, onTouch and searchForPlaces check for
     * that, other users assume the map is loaded.
     */
    private MapWrapper googleMap;

    private TextView routeInfoText;
    private View routeInfoPanel;

    private ImageView mapTypeButton;
    private ImageView recenterButton;
    private ImageView searchButton;
    private PressableCheckableTintableImageView followButton;
    private PressableCheckableTintableImageView zoomInButton;
    private PressableCheckableTintableImageView zoomOutButton;

    /**
     * Whole zoom level, kept between 3 and 16 by zoomIn and zoomOut, the same bounds as the
     * MapOptions; onCameraChange overwrites it with the truncated camera zoom when no button zoom
     * is pending.
     */
    private int zoomLevel = 15;
    /**
     * True from onPause to onResume; a location fix while paused is still stored but neither moves
     * the camera nor draws a pending route.
     */
    private boolean paused;
    private boolean routeMode;
    private Location currentLocation;
    /**
     * Destination waiting for the first location fix; showRoute sets it when no location is known
     * and clears it after drawing the route.
     */
    private Location pendingDestination;
    /**
     * Label for the route panel; onResult draws nothing while it is null, and showRoute clears it
     * once the route is drawn.
     */
    private String destinationName;
    private FocusAwareDialog dialog;
    /**
     * Geocoding started by handleNavigationIntent; a new request or the dialog's cancel button
     * cancels the running one first.
     */
    private GeocoderTask geocodeTask;
    /**
     * Map type id read from UiPreferences in onCreate and applied to the map once it loads.
     */
    private int mapType;
    /**
     * number of pending camera movements, that were requested via zoomToButtons
     */
    private int pendingCameraMoves;

    /**
     * Fixed tag that names this fragment to the focus handling.
     */
    @Override
    public String getFocusTag() {
        return "MainFragment";
    }

    /**
     * Keeps the activity as MapsCallbacks; for any other context only an error is logged and
     * callback stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MapsCallbacks) {
            callback = (MapsCallbacks) context;
        } else {
            Log.e("MySpin:MapsMain", context.toString() + " must implement MapsAppActionCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the view and the map exist, so onMapLoadedListener can apply the stored
        // type right away.
        mapType = loadMapType();
    }

    /**
     * Builds the map view and the map buttons
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.navigation_map, container, false);

        // One row height serves as the side length of the follow and zoom buttons and as the
        // height of the route panel.
        float buttonSize = ScreenHelper.getRowHeight();

        //Init route info panel
        routeInfoPanel = view.findViewById(R.id.routeInfoPanel);
        routeInfoPanel.getLayoutParams().height = (int) buttonSize;
        routeInfoPanel.setAlpha(0.75f);
        routeInfoText = (TextView) view.findViewById(R.id.routeInfoText);
        routeInfoText.setTextColor(ContextCompat.getColor(getActivity(), R.color.routeText));
        //set padding start and end
        routeInfoText.setPadding(((int) (buttonSize * 2)), 0, ((int) (buttonSize * 2)), 0);

        //Init recenter and map type buttons
        recenterButton = (ImageView) view.findViewById(R.id.recenterButton);
        mapTypeButton = (ImageView) view.findViewById(R.id.mapTypeButton);
        recenterButton.setOnClickListener(this);
        mapTypeButton.setOnClickListener(this);

        // Zoom bounds 3 and 16 here must match the limits checked in zoomIn, zoomOut and
        // updateZoomFocus.
        MapOptions mapOptions = new MapOptions();
        mapOptions.minZoom(3);
        mapOptions.maxZoom(16);
        mapOptions.zoomControlsEnabled(false);

        mapView = new MapView2(getActivity(), mapOptions);
        // The map view is kept out of focus so controller focus moves only among the buttons.
        mapView.setFocusableInTouchMode(false);
        mapView.setFocusable(false);
        final RelativeLayout mapContainer = (RelativeLayout) view.findViewById(R.id.mapContainer);
        mapContainer.addView(mapView);

        //Init buttons, set absolute pixelsize independent of ppi to make it more finger friendly
        followButton = (PressableCheckableTintableImageView) view.findViewById(R.id.followButton);
        zoomInButton = (PressableCheckableTintableImageView) view.findViewById(R.id.zoomInButton);
        zoomOutButton = (PressableCheckableTintableImageView) view.findViewById(R.id.zoomOutButton);
        // 0xbf is 191 of 255, about 75 % opacity; route mode raises the zoom buttons to 0xe5 (229,
        // about 90 %) and leaving it restores 0xbf.
        followButton.getBackground().setAlpha(0xbf);
        zoomInButton.getBackground().setAlpha(0xbf);
        zoomOutButton.getBackground().setAlpha(0xbf);
        followButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        // Zoom buttons also get a touch listener; because onTouch consumes every event, a touch
        // zooms through onTouch and does not trigger onClick.
        zoomInButton.setOnTouchListener(this);
        zoomOutButton.setOnTouchListener(this);

        final RelativeLayout.LayoutParams buttonParam = (RelativeLayout.LayoutParams) followButton.getLayoutParams();
        buttonParam.height = (int) buttonSize;
        buttonParam.width = (int) buttonSize;
        followButton.setLayoutParams(buttonParam);

        final LinearLayout.LayoutParams zoomInParams = (LinearLayout.LayoutParams) zoomInButton.getLayoutParams();
        zoomInParams.height = (int) buttonSize;
        zoomInParams.width = (int) buttonSize;
        zoomInButton.setLayoutParams(zoomInParams);

        final LinearLayout.LayoutParams zoomOutParams = (LinearLayout.LayoutParams) zoomOutButton.getLayoutParams();
        zoomOutParams.height = (int) buttonSize;
        zoomOutParams.width = (int) buttonSize;
        zoomOutButton.setLayoutParams(zoomOutParams);

        /* Init search button
         */
        searchButton = (ImageView) view.findViewById(R.id.searchButton);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);

        //FOCUS RELATED STUFF:
        setupFocusLinks();

        updateZoomFocus();
        // Recenter starts hidden; it shows only while a route is drawn.
        updateRecenterFocus(false);

        return view;
    }

    /**
     * Initializes the focus links between focusable UI elements
     */
    private void setupFocusLinks() {
        //Horizontal connections
        mapTypeButton.setNextFocusForwardId(searchButton.getId());
        searchButton.setNextFocusForwardId(followButton.getId());

        searchButton.setNextFocusUpId(searchButton.getId());
        zoomInButton.setNextFocusUpId(searchButton.getId());

        // In right-to-left layouts the search button sits to the left of the map-type button, so
        // the left and right links swap.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            mapTypeButton.setNextFocusLeftId(searchButton.getId());
            searchButton.setNextFocusRightId(mapTypeButton.getId());
            searchButton.setNextFocusLeftId(searchButton.getId());
        } else {
            mapTypeButton.setNextFocusRightId(searchButton.getId());
            searchButton.setNextFocusLeftId(mapTypeButton.getId());
            searchButton.setNextFocusRightId(searchButton.getId());
        }

        //Vertical connections
        mapTypeButton.setNextFocusUpId(mapTypeButton.getId());

        zoomOutButton.setNextFocusDownId(zoomOutButton.getId());
        followButton.setNextFocusUpId(mapTypeButton.getId());
        followButton.setNextFocusDownId(followButton.getId());


        recenterButton.setNextFocusUpId(recenterButton.getId());
        recenterButton.setNextFocusDownId(followButton.getId());

        // Zoom buttons lead sideways to the follow button and stop on the outer side, mirrored
        // again for right-to-left layouts.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            mapTypeButton.setNextFocusRightId(mapTypeButton.getId());
            zoomInButton.setNextFocusRightId(followButton.getId());
            zoomOutButton.setNextFocusRightId(followButton.getId());
            zoomInButton.setNextFocusLeftId(zoomInButton.getId());
            zoomOutButton.setNextFocusLeftId(zoomOutButton.getId());
            followButton.setNextFocusRightId(followButton.getId());
            recenterButton.setNextFocusRightId(recenterButton.getId());
            recenterButton.setNextFocusLeftId(mapTypeButton.getId());
        } else {
            mapTypeButton.setNextFocusLeftId(mapTypeButton.getId());
            zoomInButton.setNextFocusLeftId(followButton.getId());
            zoomOutButton.setNextFocusLeftId(followButton.getId());
            zoomInButton.setNextFocusRightId(zoomInButton.getId());
            zoomOutButton.setNextFocusRightId(zoomOutButton.getId());
            followButton.setNextFocusLeftId(followButton.getId());
            recenterButton.setNextFocusLeftId(recenterButton.getId());
            recenterButton.setNextFocusRightId(mapTypeButton.getId());
        }
    }

    /**
     * Registers the map listeners and resumes the map view
     */
    @Override
    public void onResume() {
        super.onResume();
        // Listeners are registered here and removed in onPause, so map callbacks reach the
        // fragment only while it is resumed.
        mapView.setOnMapLoadedListener(this);
        mapView.setOnUrlLoadedListener(this);
        mapView.onResume();
        paused = false;
    }

    /**
     * Dismisses the dialog, unregisters the map listeners and pauses the map view
     */
    @Override
    public void onPause() {
        super.onPause();
        // Any open dialog is closed before pausing, so none stays open while the map view is
        // paused.
        dismissDialog();
        mapView.setOnMapLoadedListener(null);
        mapView.setOnUrlLoadedListener(null);
        paused = true;
        mapView.onPause();
    }


    @Override
    public void onDestroy() {
        // The map view exists only if onCreateView ran, hence the null check.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Entering route mode saves focus, clears focus from whichever button holds it, marks both
     * zoom buttons checked and more opaque, and hides the other buttons. Leaving restores them
     * and, with gainFocus in active focus mode, puts focus back.
     */
    public void setRouteMode(boolean routeMode, boolean gainFocus) {
        this.routeMode = routeMode;
        if (this.routeMode) {
            routeInfoPanel.setAlpha(0.9f);
            saveFocusState();
            //set active button to normal instead of focused
            if (mapTypeButton.isFocused()) {
                mapTypeButton.clearFocus();
            } else if (searchButton.isFocused()) {
                searchButton.clearFocus();
            } else if (recenterButton.isFocused()) {
                recenterButton.clearFocus();
            } else if (followButton.isFocused()) {
                followButton.clearFocus();
            } else if (zoomInButton.isFocused()) {
                zoomInButton.clearFocus();
            } else if (zoomOutButton.isFocused()) {
                zoomOutButton.clearFocus();
            }
            //change status of buttons
            zoomInButton.setChecked(true);
            zoomOutButton.setChecked(true);
            zoomInButton.getBackground().setAlpha(0xe5);
            zoomOutButton.getBackground().setAlpha(0xe5);
            mapTypeButton.setVisibility(View.INVISIBLE);
            searchButton.setVisibility(View.INVISIBLE);
            // A recenter button that is GONE stays GONE, so only one that was visible becomes
            // INVISIBLE and is shown again when route mode ends.
            if (recenterButton.getVisibility() != View.GONE) {
                recenterButton.setVisibility(View.INVISIBLE);
            }
            followButton.setVisibility(View.INVISIBLE);

            // With no destination text the panel is removed instead of showing an empty bar.
            if (routeInfoText.getText().length() == 0) {
                routeInfoPanel.setVisibility(View.GONE);
            }
        } else {
            routeInfoPanel.setAlpha(0.75f);
            zoomInButton.setChecked(false);
            zoomOutButton.setChecked(false);
            zoomInButton.getBackground().setAlpha(0xbf);
            zoomOutButton.getBackground().setAlpha(0xbf);
            mapTypeButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            followButton.setVisibility(View.VISIBLE);
            if (recenterButton.getVisibility() == View.INVISIBLE) {
                recenterButton.setVisibility(View.VISIBLE);
            }


            routeInfoPanel.setVisibility(View.VISIBLE);

            if (gainFocus && actionCallback.isFocusModeActive()) {
                restoreFocus(actionCallback.isActive());
            }

            // Links are re-applied for the current zoom because the buttons were hidden while in
            // route mode.
            updateZoomFocus();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapLoadedListener() {
        // The map is available only now; zoom 15 matches the initial zoomLevel field.
        googleMap = mapView.getMap();
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMapDragListener(this);
        googleMap.setOnCameraChangeListener(this);
        googleMap.setMapType(mapType);
        googleMap.setOnLocationChangedListener(this);
        // Follow starts off; the first location fix still centers the map because
        // onLocationChanged handles the first fix separately.
        followButton.setChecked(false);
        // A handled navigation intent decides the camera position itself, so centering happens
        // only without one.
        if (!handleNavigationIntent()) {
            centerOnCurrentLocation();
        }
    }

    @Override
    public void onUrlLoaded(String url) {
        // Blank URLs are ignored; the previous dialog is closed before a new one is shown.
        if (getActivity() != null && !url.trim().contentEquals("")) {
            dismissDialog();
            // The message is the formatted label with the URL appended.
            String msg = String.format(getString(R.string.urlMessageFormat), getString(R.string.urlLabel)) + url;
            dialog = DialogFactory.createOneButtonDialog(getActivity(), R.style.dialog)
                    .setMessage(msg)
                    .setButton(0, getString(R.string.ok), new DialogFactory.ButtonClickListener() {
                        @Override
                        public void onClick(FocusAwareDialog dialog, int which) {
                            actionCallback.dismissDialog(dialog);
                        }
                    }, true)
                    .createDialog();
            actionCallback.showDialog(dialog);
        }
    }

    /**
     * Returns true whenever the intent carries the initiate-navigation action, even when no route
     * results. A destination location extra draws the route directly; otherwise the address text
     * is geocoded behind a cancelable dialog and the outcome arrives in onResult.
     */
    private boolean handleNavigationIntent() {
        boolean success = false;
        if (googleMap != null && getActivity() != null) {
            Intent intent = getActivity().getIntent();
            if (intent != null && intent.getAction() != null &&
                    intent.getAction().equals("com.bosch.myspin.action.INITIATE_NAVIGATION")) {
                if (intent.hasExtra("com.bosch.myspin.EXTRA_NAVIGATION_DESTINATION_LOCATION")) {
                    success = true;
                    Location location = NavigationExtras.getDestinationLocation(intent);
                    if (location != null) {
                        destinationName = NavigationExtras.getDestinationDescription(intent);
                        showRoute(location, destinationName);
                    }
                } else {
                    success = true;
                    destinationName = NavigationExtras.getDestinationAddress(intent);
                    if (!destinationName.isEmpty()) {
                        // Only one geocoding runs at a time; a previous task is cancelled before a
                        // new one starts.
                        if (geocodeTask != null) {
                            geocodeTask.cancel(true);
                            geocodeTask = null;
                        }
                        geocodeTask = new GeocoderTask(getActivity(), this, destinationName);
                        dialog = DialogFactory.createExtendedMessageDialog(getActivity(), R.style.dialog)
                                .setMessage(getString(R.string.navigationPrompt) + "\n" + getString(R.string.navigationHint))
                                .setButton(0, getString(R.string.cancel), new DialogFactory.ButtonClickListener() {
                                    @Override
                                    public void onClick(FocusAwareDialog dialog, int which) {
                                        if (geocodeTask != null) {
                                            geocodeTask.cancel(true);
                                            geocodeTask = null;
                                        }
                                        // Clearing the name makes onResult skip drawing a route if
                                        // a result still arrives.
                                        destinationName = null;
                                        actionCallback.dismissDialog(dialog);
                                    }
                                }, true)
                                .createDialog();
                        actionCallback.showDialog(dialog);
                        // Started after the dialog is shown; onResult closes that dialog.
                        geocodeTask.execute();
                    }
                }
            }
        }
        return success;
    }

    @Override
    public void onMapDragStart() {
        // The follow button is a view, so the check runs on the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dragging the map ends follow mode so the next fix does not pull the camera
                    // back.
                    if (followButton.isChecked()) {
                        setFollowing(false);
                    }
                }
            });
        }
    }

    @Override
    public void onMapDrag() {
    }

    @Override
    public void onMapDragEnd() {
    }

    /**
     * Camera changes from zoomIn and zoomOut are counted in pendingCameraMoves and skipped one
     * each; other changes read the camera zoom. For example, two quick zoom-ins from 10 set
     * zoomLevel to 12 and the counter to 2, so the next two callbacks only count down instead of
     * writing back 11.
     */
    @Override
    public void onCameraChange(CameraPosition2 cameraPosition2) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pendingCameraMoves == 0) {
                        CameraPosition2 cameraPosition = googleMap.getCameraPosition();
                        if (cameraPosition != null) {
                            // Truncated, not rounded: a pinch to 12.7 gives zoomLevel 12.
                            zoomLevel = (int) cameraPosition.getZoom();
                            updateZoomFocus();
                        }
                    } else {
                        pendingCameraMoves--;
                    }
                }
            });
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix at exactly latitude 0 and longitude 0 is ignored.
        if (location.getLatitude() != 0 || location.getLongitude() != 0) {
            // Evaluated before currentLocation is replaced, so it is true only for the first
            // accepted fix.
            final boolean firstLocation = currentLocation == null;
            currentLocation = location;
            if (!paused) {
                if (followButton.isChecked() || firstLocation) {
                    centerOnCurrentLocation();
                }
                // A destination parked by showRoute is drawn now that a location exists; showRoute
                // then clears pendingDestination.
                if (pendingDestination != null) {
                    dismissDialog();
                    showRoute(pendingDestination, destinationName);
                }
            }
        }
    }

    @Override
    public void onResult(final List<Address> addrList, int type) {
        dismissDialog();
        if (getActivity() != null && addrList != null && !addrList.isEmpty() && type == 0 && destinationName != null) {
            // Follow is turned off so location updates do not move the camera away from the route.
            setFollowing(false);//stop following
            if (addrList.size() == 1) {
                showRoute(toLocation(addrList.get(0)), destinationName);
            } else {
                final AddressListAdapter adapter = new AddressListAdapter(new ItemClickListener<Address>() {
                    @Override
                    public void onItemClick(Address address) {
                        actionCallback.dismissDialog(dialog);
                        showRoute(toLocation(address), destinationName);
                    }
                }, true);
                // The adapter gets its own copy of the result list.
                adapter.setItems(new ArrayList<Address>(addrList));
                dialog = DialogFactory.createListDialog(getActivity(), R.style.dialog)
                        .setAdapter(adapter)
                        .setTitle(getString(R.string.chooseAddress))
                        .setButton(0, getString(R.string.cancel), ContextCompat.getColor(getActivity(), R.color.dialogButton), new DialogFactory.ButtonClickListener() {
                            @Override
                            public void onClick(FocusAwareDialog dialog, int which) {
                                actionCallback.dismissDialog(dialog);
                            }
                        }, false)
                        .createDialog();
                actionCallback.showDialog(dialog);
            }
        } else if (type != 2) {
            showSearchError(type);
        }
    }

    /**
     * Only latitude and longitude are copied; the provider string is this class's simple name.
     */
    private Location toLocation(Address address) {
        Location location = new Location(getClass().getSimpleName());
        location.setLatitude(address.getLatitude());
        location.setLongitude(address.getLongitude());
        return location;
    }

    /**
     * With a known location it draws the route from the current position, zooms to 15, marks the
     * recenter button visible and clears the pending state. Without one it stores the destination
     * and shows a notice; the Cancel button only closes that notice, so pendingDestination stays
     * set and the next fix still draws the route.
     */
    private void showRoute(Location location, String address) {
        if (currentLocation != null) {
            setFollowing(false);
            routeInfoText.setText(address);
            routeInfoPanel.setVisibility(View.VISIBLE);
            updateRecenterFocus(true);

            googleMap.addRoute(
                    new LatLng2(currentLocation.getLatitude(), currentLocation.getLongitude()),
                    new LatLng2(location.getLatitude(), location.getLongitude())
            );
            // zoomLevel is not set here; onCameraChange reads the new zoom because no button zoom
            // is pending.
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));

            pendingDestination = null;
            destinationName = null;
        } else {
            pendingDestination = location;
            destinationName = address;
            if (getActivity() != null) {
                dismissDialog();
                dialog = DialogFactory.createOneButtonDialog(getActivity(), R.style.dialog)
                        .setMessage(getString(R.string.locationRequired))
                        .setButton(0, getString(R.string.cancel), new DialogFactory.ButtonClickListener() {
                            @Override
                            public void onClick(FocusAwareDialog dialog, int which) {
                                actionCallback.dismissDialog(dialog);
                            }
                        }, true)
                        .createDialog();
                actionCallback.showDialog(dialog);
            }
        }
    }

    @Override
    public void showAddress(Address address) {
        // Any earlier route is removed first.
        clearRoute();
        if (getActivity() != null) {
            // The formatted address becomes the route panel text.
            destinationName = NavigationExtras.formatAddress(getActivity(), address, true);
            showRoute(toLocation(address), destinationName);
        }
    }

    private void showSearchError(int type) {
        if (getActivity() == null) {
            return;
        }
        String message;
        // Type 3 gets the denied message; every other type gets the generic one.
        switch (type) {
            case 3:
                message = getString(R.string.searchErrorDenied);
                break;
            default:
                message = getString(R.string.searchErrorGeneric);
                break;
        }
        if (getActivity() != null) {
            dialog = DialogFactory.createOneButtonDialog(getActivity(), R.style.dialog)
                    .setMessage(message)
                    .setButton(0, getString(R.string.ok), new DialogFactory.ButtonClickListener() {
                        @Override
                        public void onClick(FocusAwareDialog dialog, int which) {
                            actionCallback.dismissDialog(dialog);
                        }
                    }, true)
                    .createDialog();
            actionCallback.showDialog(dialog);
        }
    }

    /**
     * Centers the map to the current location with current zoom level.
     */
    private void centerOnCurrentLocation() {
        if (currentLocation != null) {
            LatLng2 myLocation = new LatLng2(currentLocation.getLatitude(), currentLocation.getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(myLocation));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(4f));
            clearRoute();
        }
    }

    /**
     * Sets state for automatic centering on current location changes and center on current location.
     *
     * @param newState if <code>true</code> automatically follow current location, <code>false</code> otherwise.
     */
    private void setFollowing(boolean newState) {
        // Turning follow on centers and resets zoom to 15 only when a location is known; the
        // button state changes in both cases.
        if (newState && currentLocation != null) {
            centerOnCurrentLocation();
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            zoomLevel = 15;
            updateZoomFocus();
        }
        followButton.setChecked(newState);
    }


    /**
     * Handles click events of the map buttons.
     */
    @Override
    public void onClick(View view) {
        // Recenter drops the route, hides itself through clearRoute and returns to the device
        // location at zoom 15.
        if (view == recenterButton) {
            clearRoute();
            centerOnCurrentLocation();
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(15));
            zoomLevel = 15;
            updateZoomFocus();
        } else if (view == searchButton) {
            SearchFragment searchFragment = new SearchFragment();
            searchFragment.setAddressListener(this);
            callback.showFragment(searchFragment);
        } else if (view == mapTypeButton) {
            // The settings fragment reports the chosen type back through setMapType.
            SettingsFragment settingsFragment = SettingsFragment.newInstance(mapType);
            settingsFragment.setMapTypeListener(this);
            callback.showFragment(settingsFragment);
        } else if (view == followButton) {
            // Each click flips the follow state.
            final boolean newState = !followButton.isChecked();
            setFollowing(newState);
        } else if (view == zoomInButton && zoomInButton.isFocused()) {
            zoomIn();
        } else if (view == zoomOutButton && zoomOutButton.isFocused()) {
            zoomOut();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Every event is consumed; zoom happens once on ACTION_UP and is ignored until the map has
        // loaded.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (googleMap != null) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (view == zoomInButton) {
                                zoomIn();
                            } else if (view == zoomOutButton) {
                                zoomOut();
                            }
                        }
                    }
                }
            });
        }
        return true;
    }

    /**
     * Zooms one level in
     */
    private void zoomIn() {
        // The counter rises before moveCamera so onCameraChange skips the change it causes; at 16
        // nothing moves, but the focus links are still refreshed.
        if (zoomLevel < 16 && googleMap != null) {
            zoomLevel++;
            pendingCameraMoves++;
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        }
        updateZoomFocus();
    }

    /**
     * Zooms one level out
     */
    private void zoomOut() {
        // Mirrors zoomIn with the lower bound 3.
        if (zoomLevel > 3 && googleMap != null) {
            zoomLevel--;
            pendingCameraMoves++;
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        }
        updateZoomFocus();
    }

    /**
     * Hides the recenter button when show is false or route mode is on, first moving focus to
     * search if recenter holds it, and sets the links that pointed to it back to dead ends;
     * otherwise shows it and links map-type and follow to it. -1 is View.NO_ID and removes the
     * forward link.
     */
    private void updateRecenterFocus(boolean show) {
        final boolean rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (!show || routeMode) {
            if (recenterButton.isFocused()) {
                searchButton.requestFocus();
            }
            recenterButton.setVisibility(View.GONE);
            recenterButton.setNextFocusForwardId(-1);
            followButton.setNextFocusUpId(followButton.getId());
            if (rtl) {
                mapTypeButton.setNextFocusRightId(mapTypeButton.getId());
            } else {
                mapTypeButton.setNextFocusLeftId(mapTypeButton.getId());
            }
        } else {
            recenterButton.setVisibility(View.VISIBLE);
            recenterButton.setNextFocusForwardId(mapTypeButton.getId());
            followButton.setNextFocusUpId(recenterButton.getId());
            if (rtl) {
                mapTypeButton.setNextFocusRightId(recenterButton.getId());
            } else {
                mapTypeButton.setNextFocusLeftId(recenterButton.getId());
            }
        }
    }

    /**
     * Updates the alpha and the focus links of the zoom buttons from their availability
     */
    private void updateZoomFocus() {
        // Three cases: both directions possible, only zoom-in (level 3) or only zoom-out (level
        // 16); for example zoomLevel 16 makes canZoomIn false and takes the last branch. The
        // unavailable button is dimmed to 0.2 and taken out of the focus chain.
        boolean canZoomIn = zoomLevel < 16;
        boolean canZoomOut = zoomLevel > 3;
        final boolean rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (canZoomIn && canZoomOut) {
            followButton.setNextFocusForwardId(zoomInButton.getId());
            zoomInButton.setNextFocusForwardId(zoomOutButton.getId());
            mapTypeButton.setNextFocusDownId(zoomInButton.getId());
            zoomInButton.setNextFocusDownId(zoomOutButton.getId());
            zoomOutButton.setNextFocusUpId(zoomInButton.getId());
            searchButton.setNextFocusDownId(zoomInButton.getId());
            if (rtl) {
                followButton.setNextFocusLeftId(zoomInButton.getId());
            } else {
                followButton.setNextFocusRightId(zoomInButton.getId());
            }
            zoomInButton.setAlpha(1.0f);
            zoomOutButton.setAlpha(1.0f);
        } else if (canZoomIn) {
            followButton.setNextFocusForwardId(zoomInButton.getId());
            zoomInButton.setNextFocusForwardId(-1);
            mapTypeButton.setNextFocusDownId(zoomInButton.getId());
            zoomInButton.setNextFocusDownId(zoomInButton.getId());
            searchButton.setNextFocusDownId(zoomInButton.getId());
            // Focus leaves the dimmed zoom-out button before it stays in an unreachable state.
            if (zoomOutButton.isFocused()) {
                zoomInButton.requestFocus();
            }
            zoomInButton.setAlpha(1.0f);
            zoomOutButton.setAlpha(0.2f);
        } else {
            zoomInButton.setNextFocusForwardId(-1);
            followButton.setNextFocusForwardId(zoomOutButton.getId());
            mapTypeButton.setNextFocusDownId(zoomOutButton.getId());
            searchButton.setNextFocusDownId(zoomOutButton.getId());
            zoomOutButton.setNextFocusUpId(searchButton.getId());
            if (rtl) {
                followButton.setNextFocusLeftId(zoomOutButton.getId());
            } else {
                followButton.setNextFocusRightId(zoomOutButton.getId());
            }
            //move focus away from the disabled zoom in button
            if (zoomInButton.isFocused()) {
                zoomOutButton.requestFocus();
            }
            zoomInButton.setAlpha(0.2f);
            zoomOutButton.setAlpha(1.0f);
        }
    }

    /**
     * A dialog that is not showing is neither dismissed nor released.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            actionCallback.dismissDialog(dialog);
            dialog = null;
        }
    }

    /**
     * Needs the loaded map; emptying the text and hiding recenter returns the panel to the
     * no-route state.
     */
    private void clearRoute() {
        googleMap.removeRoute();
        routeInfoText.setText("");
        updateRecenterFocus(false);
    }

    @Override
    public boolean searchForPlaces(MapWrapper.SearchCallback callback, String query) {
        boolean started = false;
        if (currentLocation != null && googleMap != null) {
            started = true;
            googleMap.setOnSearchForPlacesFinished(callback);
            googleMap.searchForLocation(query, new LatLng2(currentLocation.getLatitude(), currentLocation.getLongitude()), 40000);
        }
        return started;
    }

    /**
     * Read through UiPreferences with the activity context.
     */
    private int loadMapType() {
        return UiPreferences.getInstance(getActivity()).getMapType();
    }

    private void saveMapType(int mapType) {
        UiPreferences.getInstance(getActivity()).setMapType(mapType);
    }

    @Override
    public void setMapType(int mapType) {
        this.mapType = mapType;
        googleMap.setMapType(mapType);
        saveMapType(this.mapType);
    }


    @Override
    protected boolean isFocusRestorable() {
        return restoreFocus(actionCallback.isActive());
    }

    @Override
    protected void saveFocusState() {
        if (recenterButton.getVisibility() == View.VISIBLE && recenterButton.isFocused()) {
            lastFocusedView = recenterButton;
        } else if (mapTypeButton.isFocused()) {
            lastFocusedView = mapTypeButton;
        } else if (searchButton.isFocused()) {
            lastFocusedView = searchButton;
        } else if (followButton.isFocused()) {
            lastFocusedView = followButton;
        } else if (zoomInButton.isFocused()) {
            lastFocusedView = zoomInButton;
        } else if (zoomOutButton.isFocused()) {
            lastFocusedView = zoomOutButton;
        }
    }

    @Override
    public boolean restoreFocus(boolean gainFocus) {
        if (gainFocus) {
            if (lastFocusedView != null) {
                lastFocusedView.requestFocus();
            } else {
                searchButton.requestFocus();
            }
        } else {
            lastFocusedView = null;
        }
        return true;
    }

    @Override
    public boolean handleFocusDirection(int direction, boolean gainFocus) {
        if ((followButton.isFocused() || zoomInButton.isFocused() || zoomOutButton.isFocused())
                && (direction == 1 || direction == 1011)) {
            searchButton.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleFocusEvent(MySpinFocusControlEvent focusControlEvent) {
        final int keyCode = focusControlEvent.getKeyCode();
        if (focusControlEvent.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case 1000:
                case 1002:
                    zoomInButton.setPressed(true);
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case 1001:
                case 1003:
                    zoomOutButton.setPressed(true);
                    break;
                default:
                    break;
            }
        } else if (focusControlEvent.getAction() == KeyEvent.ACTION_UP
                || focusControlEvent.getAction() == 1011) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case 1000:
                case 1002:
                    zoomInButton.setPressed(false);
                    zoomIn();
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case 1001:
                case 1003:
                    zoomOutButton.setPressed(false);
                    zoomOut();
                    break;
                default:
                    break;
            }
        }

        return true;
    }
}
