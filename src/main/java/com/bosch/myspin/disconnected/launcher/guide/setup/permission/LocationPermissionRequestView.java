/*
 * Permission row for the location group. It asks for PermissionGroups.locationPermissions under
 * its own request-code bit.
 */
package com.bosch.myspin.disconnected.launcher.guide.setup.permission;

import android.content.Context;
import android.util.AttributeSet;

public class LocationPermissionRequestView extends PermissionRequestView {
  public LocationPermissionRequestView(Context context) {
    super(context);
  }

  public LocationPermissionRequestView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public LocationPermissionRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected int requestCode() {
    // Bit 0x4, which PermissionRequester always sets, so every bulk result reaches this row.
    return 4;
  }

  @Override
  protected String[] requiredPermissions() {
    return PermissionGroups.locationPermissions;
  }
}
