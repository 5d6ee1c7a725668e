package com.bosch.myspin.disconnected.launcher.guide.setup.permission;

import android.content.Context;
import android.util.AttributeSet;

public class PhonePermissionRequestView extends PermissionRequestView {
  public PhonePermissionRequestView(Context context) {
    super(context);
  }

  public PhonePermissionRequestView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PhonePermissionRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Bit 0x10. It is always included in a combined request.
   */
  @Override
  protected int requestCode() {
    return 16;
  }

  @Override
  protected String[] requiredPermissions() {
    return PermissionGroups.phonePermissions;
  }
}
