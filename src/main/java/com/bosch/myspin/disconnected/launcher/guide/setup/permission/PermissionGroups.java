/*
 * Fixed lists of Android permission names, one per feature group, shared by the row views and
 * PermissionRequester. The arrays are shared instances, so writing into one changes it for every
 * user.
 */
package com.bosch.myspin.disconnected.launcher.guide.setup.permission;

import android.Manifest;

public class PermissionGroups {
  static final String[] calendarPermissions = new String[]{Manifest.permission.READ_CALENDAR};
  static final String[] contactsPermissions = new String[]{Manifest.permission.READ_CONTACTS};
  static final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
  static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
  static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
  /**
   * This is the only group with two permissions; isGranted reports the phone row as granted only
   * when both are.
   */
  static final String[] phonePermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE};

  /**
   * Lists all six groups, with phone placed before camera.
   */
  public static final String[][] allPermissionGroups = new String[][]{
      calendarPermissions,
      contactsPermissions,
      locationPermissions,
      storagePermissions,
      phonePermissions,
      cameraPermissions
  };
}
