/*
 * Permission row for the calendar group. It asks for PermissionGroups.calendarPermissions under
 * its own request-code bit.
 */
package com.bosch.myspin.disconnected.launcher.guide.setup.permission;

import android.content.Context;
import android.util.AttributeSet;

public class CalendarPermissionRequestView extends PermissionRequestView {
  public CalendarPermissionRequestView(Context context) {
    super(context);
  }

  public CalendarPermissionRequestView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CalendarPermissionRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected int requestCode() {
    // Bit 0x1, the same bit PermissionRequester sets for calendar, so bulk results reach this row.
    return 1;
  }

  @Override
  protected String[] requiredPermissions() {
    return PermissionGroups.calendarPermissions;
  }
}
