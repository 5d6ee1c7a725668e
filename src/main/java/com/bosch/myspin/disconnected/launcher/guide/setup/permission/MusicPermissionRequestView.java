/*
 * Permission row for the music feature. It asks for the external-storage group under its own
 * request-code bit.
 */
package com.bosch.myspin.disconnected.launcher.guide.setup.permission;

import android.content.Context;
import android.util.AttributeSet;

public class MusicPermissionRequestView extends PermissionRequestView {
  public MusicPermissionRequestView(Context context) {
    super(context);
  }

  public MusicPermissionRequestView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MusicPermissionRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected int requestCode() {
    return 8;
  }

  @Override
  protected String[] requiredPermissions() {
    // Music access is tied to the storage permission group rather than a group of its own.
    return PermissionGroups.storagePermissions;
  }
}
