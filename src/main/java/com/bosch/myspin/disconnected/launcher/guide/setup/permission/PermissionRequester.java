/*
 * Builds one combined system permission request covering every group the setup page shows.
 * Calendar, contacts and music are included only when their key is in the icon map, camera only
 * when the provider supports it, and location and phone always. Each included group ORs its row's
 * bit into a single request code, and the request is made regardless of what is already granted.
 */
package com.bosch.myspin.disconnected.launcher.guide.setup.permission;

import android.support.v4.app.Fragment;

import com.bosch.myspin.keyboardlib.ProviderHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class PermissionRequester {
  public static void requestMissingPermissions(Fragment movieWidget, Map appIconsMap) {
    ArrayList<String> permissionsToRequest = new ArrayList<>();
    // Example: only the calendar key present and no camera support gives 0x1 | 0x4 | 0x10 = 0x15.
    int requestCode = 0;
    if (appIconsMap.containsKey("com.bosch.myspin.calendar")) {
      permissionsToRequest.addAll(Arrays.asList(PermissionGroups.calendarPermissions));
      requestCode |= 0x1;
    }
    if (appIconsMap.containsKey("com.bosch.myspin.contacts")) {
      permissionsToRequest.addAll(Arrays.asList(PermissionGroups.contactsPermissions));
      requestCode |= 0x2;
    }
    permissionsToRequest.addAll(Arrays.asList(PermissionGroups.locationPermissions));
    requestCode |= 0x4;
    if (appIconsMap.containsKey("com.bosch.myspin.music")) {
      permissionsToRequest.addAll(Arrays.asList(PermissionGroups.storagePermissions));
      requestCode |= 0x8;
    }
    if (ProviderHolder.getProvider().isCameraSupported()) {
      permissionsToRequest.addAll(Arrays.asList(PermissionGroups.cameraPermissions));
      requestCode |= 0x20;
    }
    permissionsToRequest.addAll(Arrays.asList(PermissionGroups.phonePermissions));
    requestCode |= 0x10;
    // Location and phone are always added, so this check always passes here.
    if (permissionsToRequest.size() > 0) {
      movieWidget.requestPermissions(
          permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
          requestCode);
    }
  }
}
