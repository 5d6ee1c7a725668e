/*
 * Builds the setup page where the user grants Android permissions for the launcher's favorite
 * apps. onCreateView loads an icon per favorite app into appIcons, keyed by app title. It then
 * uses that map to decide which permission rows stay visible and collects those rows into
 * permissionViews. onResume hands this fragment to every collected row, and
 * onRequestPermissionsResult passes each system result on to all of them. Tapping the description
 * can request every group at once through PermissionRequester, using the same icon map.
 */
package com.bosch.myspin.disconnected.launcher.guide.setup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.myspin.disconnected.AppPreferences;
import com.bosch.myspin.launcherapp.R;
import com.bosch.myspin.disconnected.launcher.RegionManager;
import com.bosch.myspin.disconnected.launcher.guide.GuideFragment;
import com.bosch.myspin.disconnected.launcher.guide.setup.permission.PermissionRequestView;
import com.bosch.myspin.disconnected.launcher.guide.setup.permission.PermissionRequester;
import com.bosch.myspin.keyboardlib.ProviderHolder;
import com.bosch.myspin.keyboardlib.AppIcons;
import com.bosch.myspin.launcherlib.AppManager;
import com.bosch.myspin.launcherlib.LauncherApp;
import com.bosch.myspin.launcherlib.LauncherRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sets up the android permissions of the required apps.
 */
public final class PermissionsSetupFragment extends GuideFragment implements View.OnClickListener {
  /**
   * Only rows that stay visible are added here; this list is what onResume and
   * onRequestPermissionsResult iterate, so hidden rows never receive a fragment or results.
   */
  private final List<PermissionRequestView> permissionViews = new ArrayList<>();
  /**
   * Keys are app titles, and their presence is what shows or hides the calendar, contacts and
   * music rows and includes their groups in the bulk request.
   */
  private final HashMap<String, Drawable> appIcons = new HashMap<>();
  /**
   * Set in onAttach and used by the next button; onAttach throws rather than leave it null.
   */
  private InitialSetupCallback callback;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement InitialSetupCallback, otherwise attaching fails immediately
    // with a RuntimeException.
    if (context instanceof InitialSetupCallback) {
      callback = (InitialSetupCallback) context;
    } else {
      throw new RuntimeException("The calling activity of this fragment must be an InitialSetupCallback");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_setup_permissions, container, false);
    // Must run before setupPermissionRows, because row visibility is decided by lookups in
    // appIcons.
    loadAppIcons();
    TextView nextButton = (TextView) rootView.findViewById(R.id.next_button);
    nextButton.setOnClickListener(this);
    // When WLAN P2P connectivity is available, the next button gets a different label; otherwise
    // it keeps the layout's text.
    if (AppPreferences.getInstance(getActivity()).isWlanP2pConnectivityAvailable()) {
      nextButton.setText(getString(R.string.setup_next_wlan));
    }
    setupDescription((TextView) rootView.findViewById(R.id.permissions_description));
    setupPermissionRows(rootView);
    // The root is mirrored for right-to-left layouts by rotating it 180 degrees about the Y axis.
    if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
      rootView.setRotationY(180);
    }
    return rootView;
  }

  /**
   * Clears and refills the map on each call; with no updater the map stays empty, so only the
   * location, camera and phone rows can appear.
   */
  private void loadAppIcons() {
    appIcons.clear();
    final AppManager updater = RegionManager.getInstance().getUpdater();
    if (updater != null) {
      for (final LauncherApp app : updater.getFavoriteApps()) {
        // Apps with an empty title are skipped, so they can never match one of the fixed row keys.
        if (!app.getTitle().isEmpty()) {
          appIcons.put(app.getTitle(), AppIcons.getAppIcon(app, requireContext()));
        }
      }
    }
  }

  private void setupDescription(TextView description) {
    String descriptionText;
    String launcherAppName = getString(R.string.launcher_app_name);
    // The launcher app name is substituted into the description's format placeholder.
    descriptionText = String.format(getString(R.string.permissions_setup_description), launcherAppName);

    description.setText(descriptionText);
    // The bulk request on tapping the description is only wired up when the launcher enables
    // permission requests; otherwise the text is not clickable.
    if (LauncherRegistry.getInstance().getLauncher().isPermissionRequestEnabled()) {
      description.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          PermissionRequester.requestMissingPermissions(PermissionsSetupFragment.this, appIcons);
        }
      });
    }
  }

  /**
   * Calendar, contacts and music rows appear only when their key is in appIcons, camera only when
   * the provider supports it, and location and phone always.
   */
  private void setupPermissionRows(View rootView) {
    // Calendar
    PermissionRequestView permissionRow = (PermissionRequestView) rootView.findViewById(R.id.calendar_permission);
    if (appIcons.containsKey("com.bosch.myspin.calendar")) {
      permissionRow.setPermissionIcon(appIcons.get("com.bosch.myspin.calendar"));
      permissionViews.add(permissionRow);
    } else {
      permissionRow.setVisibility(View.GONE);
    }

    // Contacts
    permissionRow = (PermissionRequestView) rootView.findViewById(R.id.contacts_permission);
    if (appIcons.containsKey("com.bosch.myspin.contacts")) {
      permissionRow.setPermissionIcon(appIcons.get("com.bosch.myspin.contacts"));
      permissionViews.add(permissionRow);
    } else {
      permissionRow.setVisibility(View.GONE);
    }

    // Location
    permissionRow = (PermissionRequestView) rootView.findViewById(R.id.location_permission);
    // The location row is always shown: it uses the maps app's icon when present and a built-in
    // drawable otherwise.
    if (appIcons.containsKey("com.bosch.myspin.maps")) {
      permissionRow.setPermissionIcon(appIcons.get("com.bosch.myspin.maps"));
    } else {
      permissionRow.setPermissionIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_maps));
    }
    permissionViews.add(permissionRow);

    // Music
    permissionRow = (PermissionRequestView) rootView.findViewById(R.id.music_permission);
    if (appIcons.containsKey("com.bosch.myspin.music")) {
      permissionRow.setPermissionIcon(appIcons.get("com.bosch.myspin.music"));
      permissionViews.add(permissionRow);
    } else {
      permissionRow.setVisibility(View.GONE);
    }

    // Camera
    permissionRow = (PermissionRequestView) rootView.findViewById(R.id.camera_permission);
    // Unlike the app rows, camera visibility depends on provider support rather than on a favorite
    // app.
    if (ProviderHolder.getProvider().isCameraSupported()) {
      permissionRow.setPermissionIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_camera));
      permissionViews.add(permissionRow);
    } else {
      permissionRow.setVisibility(View.GONE);
    }

    // Phone
    permissionRow = (PermissionRequestView) rootView.findViewById(R.id.phone_permission);
    permissionRow.setPermissionIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_phone));
    permissionViews.add(permissionRow);
    // The phone row is configured last and has its internal divider hidden.
    permissionRow.findViewById(R.id.permission_divider).setVisibility(View.GONE);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Attaching on every resume makes each row recheck its grant state, for example after the user
    // returns from the App Info settings screen.
    for (PermissionRequestView permissionRow : permissionViews) {
      permissionRow.attachFragment(this);
    }
  }

  @Override
  public void onClick(View v) {
    // Notifies the host activity first, then runs the inherited finishSetup.
    callback.finishSetup();
    finishSetup();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // update all show permission widget, which requested this permission
    for (PermissionRequestView permissionRow : permissionViews) {
      // Every row receives every result and filters by its own request-code bit, so a single bulk
      // request can update several rows.
      permissionRow.handlePermissionResult(requestCode, permissions, grantResults);
    }
  }
}
