/*
 * Permission row for the contacts group. It asks for PermissionGroups.contactsPermissions under
 * its own request-code bit.
 */
package com.bosch.myspin.disconnected.launcher.guide.setup.permission;

import android.content.Context;
import android.util.AttributeSet;

public class ContactsPermissionRequestView extends PermissionRequestView {
  public ContactsPermissionRequestView(Context context) {
    super(context);
  }

  public ContactsPermissionRequestView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContactsPermissionRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected int requestCode() {
    // Bit 0x2, the same bit PermissionRequester sets for contacts, so bulk results reach this row.
    return 2;
  }

  @Override
  protected String[] requiredPermissions() {
    return PermissionGroups.contactsPermissions;
  }
}
