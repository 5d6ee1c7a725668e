/*
 * Permission row for the camera group. It asks for PermissionGroups.cameraPermissions under its
 * own request-code bit.
 */
package com.bosch.myspin.disconnected.launcher.guide.setup.permission;

import android.content.Context;
import android.util.AttributeSet;

public class CameraPermissionRequestView extends PermissionRequestView {
  public CameraPermissionRequestView(Context context) {
    super(context);
  }

  public CameraPermissionRequestView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CameraPermissionRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected int requestCode() {
    // Bit 0x20, matching the camera bit PermissionRequester sets, so bulk results reach this row.
    return 32;
  }

  @Override
  protected String[] requiredPermissions() {
    return PermissionGroups.cameraPermissions;
  }
}
